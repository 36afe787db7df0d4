/**
 * Builds a 20-sided cone-shaped pylon mesh and places it in world space. The apex sits at the
 * model origin, and rings of 20 vertices sit at model heights −625, −320 and −280. The first
 * constructor makes one standing piece. The second cuts the cone at height pHeight: the lower part
 * goes in the plain arrays, and the cut-off upper part, with its own apex, rings, faces, colors,
 * center and angles, goes in the r-prefixed arrays. Each constructor fills the model coordinate
 * arrays and builds Vertex, Face and Line objects on shared Vertex instances. It then runs vtxPos
 * (and rvtxPos) to write rotated world positions before asking each face for its normal and
 * center. CenterPos relies on lowestVtx set by an earlier vtxPos call.
 */
public class Pylon {
  private final double pi = Math.PI;

  /**
   * The cut constructor always makes Vs + rVs equal allVs (80+21, 60+41 or 40+61) and Fs + rFs
   * equal allFs (61+21, 41+41 or 21+61).
   */
  public final int allVs = 101;
  public final int allFs = 82;
  public final int allLs = 20;
  /**
   * Vertex and face counts of the lower or only piece; they size the mdl, vertices, faces, col and
   * faceCenter arrays.
   */
  public int Vs;
  public int Fs;
  public int Ls = 20;
  /**
   * Counts for the upper cut-off piece; the first constructor leaves rVs and rFs at the int
   * default 0.
   */
  public int rVs;
  public int rFs;
  public int rLs = 20;
  /**
   * These equal −y0 and r0; the cut constructor uses height to derive rH0.
   */
  public static final int height = 625;
  public static final int FootR = 80;
  
  /**
   * Because the apex is at y = 0, a ring at model height y has radius r0·y/y0; r1 and r2 equal
   * that for y1 and y2 (80·320/625 = 40.96, 80·280/625 = 35.84).
   */
  private final double y0 = -625.0;
  private final double r0 = 80.0; //Pylon Bottom Radius
  private final double y1 = -320.0;
  private final double r1 = 40.96; //Pylon Center Radius
  private final double y2 = -280.0;
  private final double r2 = 35.84; //Pylon Top Radius
  
  /**
   * Model-space coordinates indexed like vertices; after construction only vtxPos and CenterPos
   * read them.
   */
  private double[] mdlX;
  private double[] mdlY;
  private double[] mdlZ;
  
  /**
   * The upper piece's model coordinates, shifted up in y by rH0 so the piece straddles y = 0.
   */
  private double[] rmdlX;
  private double[] rmdlY;
  private double[] rmdlZ;
  
  /**
   * World positions live in each Vertex's rx/ry/rz; faces and lines are built from these same
   * Vertex objects, so vtxPos writes positions they share.
   */
  public Vertex[] vertices;
  public Face[] faces;
  /**
   * Sized from Ls, whose initializer runs earlier in declaration order, so both line arrays have
   * 20 slots.
   */
  public Line[] lines = new Line[Ls];
  
  public Vertex[] rvertices;
  public Face[] rfaces;
  public Line[] rlines = new Line[Ls];
  
  /**
   * The center is added after rotation; the constructors tune CY so the lowest vertex would land
   * at ry 0.
   */
  public double CX; //Pylon Center X Position
  public double CY; //Pylon Center Y Position
  public double CZ; //Pylon Center Z Position
  public double rCX;
  public double rCY;
  public double rCZ;
  /**
   * Rows allocated with three entries are replaced by the array each getFaceCenter call returns.
   */
  public double[][] faceCenter;
  /**
   * Rotation angles in radians: vtxPos rotates about x by alpha, then about z by ganma, then about
   * y by beta.
   */
  public double alpha;
  public double beta;
  public double ganma;
  /**
   * One color per face, at the same index as faces.
   */
  public int[] col;
  /**
   * Set by every vtxPos call to the vertex with the smallest ry and its index; CenterPos needs
   * both.
   */
  public Vertex lowestVtx;
  public int lowestVtxNo;
  public Face xyFace;
  public Face yzFace;
  public Face zxFace;
  
  /**
   * Counterparts for the upper piece, used by rvtxPos.
   */
  public double[][] rfaceCenter;
  public double ralpha;
  public double rbeta;
  public double rganma;
  public int[] rcol;
  public Vertex rlowestVtx;
  public int rlowestVtxNo;
  public Face rxyFace;
  public Face ryzFace;
  public Face rzxFace;
  
  /**
   * Cosine and sine at i·π/10 (18° steps) for i = 0..19; every ring point reads them, so both
   * constructors fill them first.
   */
  private double[] c = new double[20];
  private double[] s = new double[20];
  
  /**
   * Builds the standing pylon. pylonType picks the color pattern of the apex triangles,
   * pylonBColor is their base color, tilted switches to tilted rings, ctX/ctZ give the horizontal
   * center and yAng becomes beta.
   */
  public Pylon(int pylonType, int pylonBColor, boolean tilted, double ctX, double ctZ, double yAng)
  {
    for (int i = 0; i < 20; i++) {
        c[i] = Math.cos(pi * i / 10.0);
        s[i] = Math.sin(pi * i / 10.0);
      }
    // 61 vertices = apex plus three rings of 20; 60 faces = two bands of 20 quads plus 20 apex
    // triangles.
    this.Vs = 61;
    this.Fs = 60;
    this.mdlX = new double[this.Vs];
    this.mdlY = new double[this.Vs];
    this.mdlZ = new double[this.Vs];
    // Vertex 0 is the apex; the rings start at indices 1, 21 and 41.
    this.mdlX[0] = 0.0D;
    this.mdlY[0] = 0.0D;
    this.mdlZ[0] = 0.0D;
    for (int i = 0; i < 20; i++) {
      // Each tilted point lies on the same line from the apex as the upright point. It is scaled
      // so the ring lies in the plane −80x + 625y = y_k·384225/625, where y_k is −625, −320 or
      // −280. That plane slopes by 80/625 = 0.128, which is the angle ganma turns back.
      if (tilted) {
        this.mdlX[(i + 1)] = (-80.0D * this.c[i] * -384225.0 / (6400.0 * this.c[i] + 390625.0));
        this.mdlY[(i + 1)] = (-2.40140625E8D / (6400.0 * this.c[i] + 390625.0));
        this.mdlZ[(i + 1)] = (-80.0D * this.s[i] * -384225.0 / (6400.0 * this.c[i] + 390625.0));
        this.mdlX[(i + 21)] = (-80.0D * this.c[i] * -196723.2 / (6400.0 * this.c[i] + 390625.0));
        this.mdlY[(i + 21)] = (-1.22952E8D / (6400.0 * this.c[i] + 390625.0));
        this.mdlZ[(i + 21)] = (-80.0D * this.s[i] * -196723.2 / (6400.0 * this.c[i] + 390625.0));
        this.mdlX[(i + 41)] = (-80.0D * this.c[i] * -172132.8 / (6400.0 * this.c[i] + 390625.0));
        this.mdlY[(i + 41)] = (-1.07583E8D / (6400.0 * this.c[i] + 390625.0));
        this.mdlZ[(i + 41)] = (-80.0D * this.s[i] * -172132.8 / (6400.0 * this.c[i] + 390625.0));
      } else {
        // Upright rings are horizontal circles, e.g. ring 21 has radius 80·(−320)/(−625) = 40.96.
        this.mdlX[(i + 1)] = (r0 * this.c[i]);
        this.mdlY[(i + 1)] = y0;
        this.mdlZ[(i + 1)] = (r0 * this.s[i]);
        this.mdlX[(i + 21)] = (r0 * this.c[i] * y1 / y0);
        this.mdlY[(i + 21)] = y1;
        this.mdlZ[(i + 21)] = (r0 * this.s[i] * y1 / y0);
        this.mdlX[(i + 41)] = (r0 * this.c[i] * y2 / y0);
        this.mdlY[(i + 41)] = y2;
        this.mdlZ[(i + 41)] = (r0 * this.s[i] * y2 / y0);
      }
    }
    this.alpha = 0.0D;
    this.beta = yAng;
    // With alpha 0, ry = x·sin g + y·cos g = cos g·(y − 0.128x) for g = −atan(0.128). That is
    // constant over a tilted ring, so each ring ends up level whatever beta is.
    if (tilted)
      this.ganma = (-Math.atan(0.128D));
    else
      this.ganma = 0.0D;
    this.faceCenter = new double[this.Fs][3];
    
    this.vertices = new Vertex[this.Vs];
    for (int i = 0; i < this.Vs; i++) {
      this.vertices[i] = new Vertex();
    }
    // Faces 0–19 are the bottom band, 20–39 the middle band and 40–59 the apex triangles; only the
    // triangles depend on pylonType.
    this.col = new int[this.Fs];
    for (int i = 0; i < 20; i++) {
      this.col[i] = 0xFFFFFF;
    }
    for (int i = 20; i < 40; i++) {
      this.col[i] = 0xFFFF00;
    }
    // Face 40+k spans ring angles k·18° to (k+1)·18°, so faces 40–49 cover the side where model z
    // ≥ 0 and 45–54 the side where x ≤ 0. Types below 2 and 5–12 use pylonBColor all round; 2 and
    // 4 put 0xFF0000 on faces 40–49, 3 on 50–59, and 13 and above on 45–54.
    if (pylonType < 2) {
      for (int i = 40; i < 60; i++) {
        this.col[i] = pylonBColor;
      }
    } else if ((pylonType == 2) || (pylonType == 4)) {
      for (int i = 40; i < 50; i++) {
        this.col[i] = 0xFF0000;
      }
      for (int i = 50; i < 60; i++)
        this.col[i] = pylonBColor;
    } else if (pylonType == 3) {
      for (int i = 40; i < 50; i++) {
        this.col[i] = pylonBColor;
      }
      for (int i = 50; i < 60; i++)
        this.col[i] = 0xFF0000;
    } else if (pylonType < 13) {
      for (int i = 40; i < 60; i++) {
        this.col[i] = pylonBColor;
      }
    } else {
      for (int i = 40; i < 45; i++) {
        this.col[i] = pylonBColor;
      }
      for (int i = 45; i < 55; i++) {
        this.col[i] = 0xFF0000;
      }
      for (int i = 55; i < 60; i++) {
        this.col[i] = pylonBColor;
      }
    }
    // Quads list upper k+1, upper k, lower k, lower k+1; new faces should keep this order so their
    // winding matches for setFaceNormal.
    this.faces = new Face[this.Fs];
    for (int i = 0; i < 19; i++) {
      this.faces[i] = new Face(this.vertices[(i + 22)], this.vertices[(i + 21)], 
        this.vertices[(i + 1)], this.vertices[(i + 2)]);
    }
    // The loop stops at 19 because for k = 19 index i+2 would be 21, the first vertex of the next
    // ring; this face closes the seam back to k = 0.
    this.faces[19] = new Face(this.vertices[21], this.vertices[40], 
      this.vertices[20], this.vertices[1]);
    for (int i = 20; i < 39; i++) {
      this.faces[i] = new Face(this.vertices[(i + 22)], this.vertices[(i + 21)], 
        this.vertices[(i + 1)], this.vertices[(i + 2)]);
    }
    this.faces[39] = new Face(this.vertices[41], this.vertices[60], 
      this.vertices[40], this.vertices[21]);
    // Fan of triangles from the apex to the top ring, with the seam closed separately as in the
    // quad bands.
    for (int i = 40; i < 59; i++) {
      this.faces[i] = new Face(this.vertices[0], this.vertices[(i + 1)], this.vertices[(i + 2)]);
    }
    this.faces[59] = new Face(this.vertices[0], this.vertices[60], this.vertices[41]);
    
    // Each line runs from the apex to one bottom-ring vertex.
    for (int i = 0; i < 20; i++) {
      this.lines[i] = new Line(this.vertices[0], this.vertices[(i + 1)]);
    }
    // −mdlY[1] lifts the bottom ring near ry 0 before the rotation is known.
    this.CX = ctX;
    this.CY = (-this.mdlY[1]);
    this.CZ = ctZ;
    vtxPos();
    // Upright, the bottom ring already sits at ry 0, so nothing changes. Tilted, CY starts near
    // 604.85 and the rotated bottom ring lands near ry −4.93, so CY becomes about 609.8. The shift
    // takes effect at the next vtxPos call.
    this.CY -= this.lowestVtx.ry;
    // Normals and centers are taken once, from the positions vtxPos just wrote.
    for (int i = 0; i < this.Fs; i++) {
      this.faces[i].setFaceNormal();
      this.faceCenter[i] = this.faces[i].getFaceCenter();
    }
  }
  
  // Pylon cut at pHeight; the part above the cut is modelled separately in the r* arrays.
  public Pylon(int pylonType, int pylonBColor, boolean tilted, double ctX, double ctZ, double yAng, double pHeight) {
    // Same trigonometric tables as the first constructor.
    for (int i = 0; i < 20; i++) {
      this.c[i] = Math.cos(pi * i / 10.0);
      this.s[i] = Math.sin(pi * i / 10.0);
    }
    // This local ganma is positive and shadows the field; the field gets its negation further
    // down. rH is the length along the tilted axis whose vertical rise is pHeight.
    double ganma = 0.0;
    double rH = pHeight;
    if (tilted) {
      ganma = Math.atan(0.128D);
      rH = pHeight / Math.cos(ganma);
    }
    // Half the length left above the cut; e.g. upright pHeight 400 gives rH0 = 112.5, so the upper
    // model runs from the cut ring at −112.5 to the apex at 112.5.
    double rH0 = (height - rH) / 2.0;
    
    // With p_h = pHeight − 625: above 345 the cut lies in the apex cone; from just above 305 up to
    // and including 345 it lies between rings y1 and y2; otherwise it lies below y1. A value
    // exactly on a ring height goes to the lower branch.
    if (y0 + pHeight > y2) {
      double p_h = y0 + pHeight;
      // Lower piece: four rings (80 vertices), 60 side quads and a cap. Upper piece: apex plus cut
      // ring (21 vertices), 20 triangles and a cap.
      this.Vs = 80;
      this.Fs = 61;
      this.mdlX = new double[this.Vs];
      this.mdlY = new double[this.Vs];
      this.mdlZ = new double[this.Vs];
      this.rVs = 21;
      this.rFs = 21;
      this.rmdlX = new double[this.rVs];
      this.rmdlY = new double[this.rVs];
      this.rmdlZ = new double[this.rVs];
      // The upper apex sits at rH0, the model origin shifted like every other upper vertex.
      this.rmdlX[0] = 0.0D;
      this.rmdlY[0] = rH0;
      this.rmdlZ[0] = 0.0D;
      
      // The lower piece has no apex, so its rings start at 0, 20, 40 and 60 rather than at 1.
      for (int i = 0; i < 20; i++) {
        if (tilted) {
          this.mdlX[i] = (-80.0D * this.c[i] * -384225.0 / (6400.0 * this.c[i] + 390625.0));
          this.mdlY[i] = (-2.40140625E8D / (6400.0 * this.c[i] + 390625.0));
          this.mdlZ[i] = (-80.0D * this.s[i] * -384225.0 / (6400.0 * this.c[i] + 390625.0));
          this.mdlX[(i + 20)] = (-80.0D * this.c[i] * -196723.2 / (6400.0 * this.c[i] + 390625.0));
          this.mdlY[(i + 20)] = (-1.22952E8D / (6400.0 * this.c[i] + 390625.0));
          this.mdlZ[(i + 20)] = (-80.0D * this.s[i] * -196723.2 / (6400.0 * this.c[i] + 390625.0));
          this.mdlX[(i + 40)] = (-80.0D * this.c[i] * -172132.8 / (6400.0 * this.c[i] + 390625.0));
          this.mdlY[(i + 40)] = (-1.07583E8D / (6400.0 * this.c[i] + 390625.0));
          this.mdlZ[(i + 40)] = (-80.0D * this.s[i] * -172132.8 / (6400.0 * this.c[i] + 390625.0));
          // The bracketed factor equals p_h·384225/625, since 625 − 6400/625 = 384225/625. The cut
          // ring therefore uses the tilted-ring formula with p_h as its height and lies in a plane
          // parallel to the other rings.
          this.mdlX[(i + 60)] = (-80.0D * this.c[i] * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          this.mdlY[(i + 60)] = (625.0 * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          this.mdlZ[(i + 60)] = (-80.0D * this.s[i] * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          // Same cut ring for the upper piece, raised by rH0.
          this.rmdlX[(i + 1)] = (-80.0D * this.c[i] * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          this.rmdlY[(i + 1)] = (625.0 * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0) + rH0);
          this.rmdlZ[(i + 1)] = (-80.0D * this.s[i] * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
        } else {
          this.mdlX[i] = (r0 * this.c[i]);
          this.mdlY[i] = y0;
          this.mdlZ[i] = (r0 * this.s[i]);
          this.mdlX[(i + 20)] = (r0 * this.c[i] * y1 / y0);
          this.mdlY[(i + 20)] = y1;
          this.mdlZ[(i + 20)] = (r0 * this.s[i] * y1 / y0);
          this.mdlX[(i + 40)] = (r0 * this.c[i] * y2 / y0);
          this.mdlY[(i + 40)] = y2;
          this.mdlZ[(i + 40)] = (r0 * this.s[i] * y2 / y0);
          // Upright cut radius is r0·p_h/y0, e.g. pHeight 400 gives p_h −225 and radius 28.8.
          this.mdlX[(i + 60)] = (r0 * this.c[i] * p_h / y0);
          this.mdlY[(i + 60)] = p_h;
          this.mdlZ[(i + 60)] = (r0 * this.s[i] * p_h / y0);
          this.rmdlX[(i + 1)] = (r0 * this.c[i] * p_h / y0);
          this.rmdlY[(i + 1)] = (p_h + rH0);
          this.rmdlZ[(i + 1)] = (r0 * this.s[i] * p_h / y0);
        }
      }
      this.vertices = new Vertex[this.Vs];
      for (int i = 0; i < this.Vs; i++) {
        this.vertices[i] = new Vertex();
      }
      // Colors for faces 0–59 follow the same layout and pylonType rules as the uncut pylon.
      this.col = new int[this.Fs];
      for (int i = 0; i < 20; i++) {
        this.col[i] = 0xFFFFFF;
      }
      for (int i = 20; i < 40; i++) {
        this.col[i] = 0xFFFF00;
      }
      if (pylonType < 2) {
        for (int i = 40; i < 60; i++) {
          this.col[i] = pylonBColor;
        }
      } else if ((pylonType == 2) || (pylonType == 4)) {
        for (int i = 40; i < 50; i++) {
          this.col[i] = 0xFF0000;
        }
        for (int i = 50; i < 60; i++)
          this.col[i] = pylonBColor;
      } else if (pylonType == 3) {
        for (int i = 40; i < 50; i++) {
          this.col[i] = pylonBColor;
        }
        for (int i = 50; i < 60; i++)
          this.col[i] = 0xFF0000;
      } else if (pylonType < 13) {
        for (int i = 40; i < 60; i++) {
          this.col[i] = pylonBColor;
        }
      } else {
        for (int i = 40; i < 45; i++) {
          this.col[i] = pylonBColor;
        }
        for (int i = 45; i < 55; i++) {
          this.col[i] = 0xFF0000;
        }
        for (int i = 55; i < 60; i++) {
          this.col[i] = pylonBColor;
        }
      }
      // In every branch the cap face, the last index, gets 0x0000FF in both col and rcol.
      this.col[60] = 0x0000FF;
      
      // Quads use lower ring k at i and the ring above at i+20 and i+21, one index lower than the
      // uncut layout because there is no apex vertex.
      this.faces = new Face[this.Fs];
      for (int i = 0; i < 19; i++) {
        this.faces[i] = new Face(this.vertices[(i + 21)], this.vertices[(i + 20)], 
          this.vertices[i], this.vertices[(i + 1)]);
      }
      this.faces[19] = new Face(this.vertices[20], this.vertices[39], 
        this.vertices[19], this.vertices[0]);
      for (int i = 20; i < 39; i++) {
        this.faces[i] = new Face(this.vertices[(i + 21)], this.vertices[(i + 20)], 
          this.vertices[i], this.vertices[(i + 1)]);
      }
      this.faces[39] = new Face(this.vertices[40], this.vertices[59], 
        this.vertices[39], this.vertices[20]);
      for (int i = 40; i < 59; i++) {
        this.faces[i] = new Face(this.vertices[(i + 21)], this.vertices[(i + 20)], 
          this.vertices[i], this.vertices[(i + 1)]);
      }
      // Closes the seam of the band between ring y2 and the cut ring.
      this.faces[59] = new Face(this.vertices[60], this.vertices[79], 
        this.vertices[59], this.vertices[40]);
      // The cap lists the cut ring in ascending order.
      this.faces[60] = new Face(this.vertices[60], this.vertices[61], 
        this.vertices[62], this.vertices[63], this.vertices[64], this.vertices[65], this.vertices[66], 
        this.vertices[67], this.vertices[68], this.vertices[69], this.vertices[70], this.vertices[71], 
        this.vertices[72], this.vertices[73], this.vertices[74], this.vertices[75], this.vertices[76], 
        this.vertices[77], this.vertices[78], this.vertices[79]);
      
      // The upper piece gets its own Vertex objects, not shared with the lower piece.
      this.rvertices = new Vertex[this.rVs];
      for (int i = 0; i < this.rVs; i++) {
        this.rvertices[i] = new Vertex();
      }
      // The apex triangles now sit at rfaces 0–19, so the pylonType pattern shifts down by 40
      // indices.
      this.rcol = new int[this.rFs];
      if (pylonType < 2) {
        for (int i = 0; i < 20; i++) {
          this.rcol[i] = pylonBColor;
        }
      } else if ((pylonType == 2) || (pylonType == 4)) {
        for (int i = 0; i < 10; i++) {
          this.rcol[i] = 0xFF0000;
        }
        for (int i = 10; i < 20; i++)
          this.rcol[i] = pylonBColor;
      } else if (pylonType == 3) {
        for (int i = 0; i < 10; i++) {
          this.rcol[i] = pylonBColor;
        }
        for (int i = 10; i < 20; i++)
          this.rcol[i] = 0xFF0000;
      } else if (pylonType < 13) {
        for (int i = 0; i < 20; i++) {
          this.rcol[i] = pylonBColor;
        }
      } else {
        for (int i = 0; i < 5; i++) {
          this.rcol[i] = pylonBColor;
        }
        for (int i = 5; i < 15; i++) {
          this.rcol[i] = 0xFF0000;
        }
        for (int i = 15; i < 20; i++) {
          this.rcol[i] = pylonBColor;
        }
      }
      this.rcol[20] = 0x0000FF;
      
      // Fan from the upper apex to the cut ring.
      this.rfaces = new Face[this.rFs];
      for (int i = 0; i < 19; i++) {
        this.rfaces[i] = new Face(this.rvertices[0], this.rvertices[(i + 1)], 
          this.rvertices[(i + 2)]);
      }
      this.rfaces[19] = new Face(this.rvertices[0], this.rvertices[20], 
        this.rvertices[1]);
      // Same cut ring as the lower cap but listed in descending order, giving the two caps
      // opposite winding.
      this.rfaces[20] = new Face(this.rvertices[20], this.rvertices[19], 
        this.rvertices[18], this.rvertices[17], this.rvertices[16], this.rvertices[15], 
        this.rvertices[14], this.rvertices[13], this.rvertices[12], this.rvertices[11], 
        this.rvertices[10], this.rvertices[9], this.rvertices[8], this.rvertices[7], 
        this.rvertices[6], this.rvertices[5], this.rvertices[4], this.rvertices[3], 
        this.rvertices[2], this.rvertices[1]);
    }
    else if (y0 + pHeight > y1) {
      double p_h = y0 + pHeight;
      // Lower piece: bottom, y1 and cut rings (60 vertices), 40 quads and a cap. Upper piece:
      // apex, cut ring and y2 ring (41 vertices), 20 quads, 20 triangles and a cap.
      this.Vs = 60;
      this.Fs = 41;
      this.mdlX = new double[this.Vs];
      this.mdlY = new double[this.Vs];
      this.mdlZ = new double[this.Vs];
      this.rVs = 41;
      this.rFs = 41;
      this.rmdlX = new double[this.rVs];
      this.rmdlY = new double[this.rVs];
      this.rmdlZ = new double[this.rVs];
      this.rmdlX[0] = 0.0D;
      this.rmdlY[0] = rH0;
      this.rmdlZ[0] = 0.0D;
      for (int i = 0; i < 20; i++) {
        if (tilted) {
          this.mdlX[i] = (-80.0D * this.c[i] * -384225.0 / (6400.0 * this.c[i] + 390625.0));
          this.mdlY[i] = (-2.40140625E8D / (6400.0 * this.c[i] + 390625.0));
          this.mdlZ[i] = (-80.0D * this.s[i] * -384225.0 / (6400.0 * this.c[i] + 390625.0));
          this.mdlX[(i + 20)] = (-80.0D * this.c[i] * -196723.2 / (6400.0 * this.c[i] + 390625.0));
          this.mdlY[(i + 20)] = (-1.22952E8D / (6400.0 * this.c[i] + 390625.0));
          this.mdlZ[(i + 20)] = (-80.0D * this.s[i] * -196723.2 / (6400.0 * this.c[i] + 390625.0));
          this.mdlX[(i + 40)] = (-80.0D * this.c[i] * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          this.mdlY[(i + 40)] = (625.0 * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          this.mdlZ[(i + 40)] = (-80.0D * this.s[i] * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          this.rmdlX[(i + 1)] = (-80.0D * this.c[i] * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          this.rmdlY[(i + 1)] = (625.0 * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0) + rH0);
          this.rmdlZ[(i + 1)] = (-80.0D * this.s[i] * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          // Upper y2 ring at indices 21–40, raised by rH0 like the rest of the upper model.
          this.rmdlX[(i + 21)] = (-80.0D * this.c[i] * -172132.8 / (6400.0 * this.c[i] + 390625.0));
          this.rmdlY[(i + 21)] = (-1.07583E8D / (6400.0 * this.c[i] + 390625.0) + rH0);
          this.rmdlZ[(i + 21)] = (-80.0D * this.s[i] * -172132.8 / (6400.0 * this.c[i] + 390625.0));
        } else {
          this.mdlX[i] = (r0 * this.c[i]);
          this.mdlY[i] = y0;
          this.mdlZ[i] = (r0 * this.s[i]);
          this.mdlX[(i + 20)] = (r0 * this.c[i] * y1 / y0);
          this.mdlY[(i + 20)] = y1;
          this.mdlZ[(i + 20)] = (r0 * this.s[i] * y1 / y0);
          this.mdlX[(i + 40)] = (r0 * this.c[i] * p_h / y0);
          this.mdlY[(i + 40)] = p_h;
          this.mdlZ[(i + 40)] = (r0 * this.s[i] * p_h / y0);
          this.rmdlX[(i + 1)] = (r0 * this.c[i] * p_h / y0);
          this.rmdlY[(i + 1)] = (p_h + rH0);
          this.rmdlZ[(i + 1)] = (r0 * this.s[i] * p_h / y0);
          this.rmdlX[(i + 21)] = (r0 * this.c[i] * y2 / y0);
          this.rmdlY[(i + 21)] = (y2 + rH0);
          this.rmdlZ[(i + 21)] = (r0 * this.s[i] * y2 / y0);
        }
      }
      this.vertices = new Vertex[this.Vs];
      for (int i = 0; i < this.Vs; i++) {
        this.vertices[i] = new Vertex();
      }
      // No pylonType here: the apex triangles belong to the upper piece.
      this.col = new int[this.Fs];
      for (int i = 0; i < 20; i++) {
        this.col[i] = 0xFFFFFF;
      }
      for (int i = 20; i < 40; i++) {
        this.col[i] = 0xFFFF00;
      }
      this.col[40] = 0x0000FF;
      
      this.faces = new Face[this.Fs];
      for (int i = 0; i < 19; i++) {
        this.faces[i] = new Face(this.vertices[(i + 21)], this.vertices[(i + 20)], 
          this.vertices[i], this.vertices[(i + 1)]);
      }
      this.faces[19] = new Face(this.vertices[20], this.vertices[39], 
        this.vertices[19], this.vertices[0]);
      for (int i = 20; i < 39; i++) {
        this.faces[i] = new Face(this.vertices[(i + 21)], this.vertices[(i + 20)], 
          this.vertices[i], this.vertices[(i + 1)]);
      }
      this.faces[39] = new Face(this.vertices[40], this.vertices[59], 
        this.vertices[39], this.vertices[20]);
      // Lower cap over the cut ring at indices 40–59, ascending.
      this.faces[40] = new Face(this.vertices[40], this.vertices[41], 
        this.vertices[42], this.vertices[43], this.vertices[44], this.vertices[45], 
        this.vertices[46], this.vertices[47], this.vertices[48], this.vertices[49], 
        this.vertices[50], this.vertices[51], this.vertices[52], this.vertices[53], 
        this.vertices[54], this.vertices[55], this.vertices[56], this.vertices[57], 
        this.vertices[58], this.vertices[59]);
      
      this.rvertices = new Vertex[this.rVs];
      for (int i = 0; i < this.rVs; i++) {
        this.rvertices[i] = new Vertex();
      }
      // Quads 0–19 run from the cut ring to y2, still inside the middle band, so they keep
      // 0xFFFF00; triangles 20–39 take the pylonType pattern.
      this.rcol = new int[this.rFs];
      for (int i = 0; i < 20; i++) {
        this.rcol[i] = 0xFFFF00;
      }
      if (pylonType < 2) {
        for (int i = 20; i < 40; i++) {
          this.rcol[i] = pylonBColor;
        }
      } else if ((pylonType == 2) || (pylonType == 4)) {
        for (int i = 20; i < 30; i++) {
          this.rcol[i] = 0xFF0000;
        }
        for (int i = 30; i < 40; i++)
          this.rcol[i] = pylonBColor;
      } else if (pylonType == 3) {
        for (int i = 20; i < 30; i++) {
          this.rcol[i] = pylonBColor;
        }
        for (int i = 30; i < 40; i++)
          this.rcol[i] = 0xFF0000;
      } else if (pylonType < 13) {
        for (int i = 20; i < 40; i++) {
          this.rcol[i] = pylonBColor;
        }
      } else {
        for (int i = 20; i < 25; i++) {
          this.rcol[i] = pylonBColor;
        }
        for (int i = 25; i < 35; i++) {
          this.rcol[i] = 0xFF0000;
        }
        for (int i = 35; i < 40; i++) {
          this.rcol[i] = pylonBColor;
        }
      }
      this.rcol[40] = 0x0000FF;
      this.rfaces = new Face[this.rFs];
      for (int i = 0; i < 19; i++) {
        this.rfaces[i] = new Face(this.rvertices[(i + 22)], this.rvertices[(i + 21)], 
          this.rvertices[(i + 1)], this.rvertices[(i + 2)]);
      }
      this.rfaces[19] = new Face(this.rvertices[21], this.rvertices[40], 
        this.rvertices[20], this.rvertices[1]);
      // Fan from the upper apex to the y2 ring at indices 21–40.
      for (int i = 20; i < 39; i++) {
        this.rfaces[i] = new Face(this.rvertices[0], this.rvertices[(i + 1)], 
          this.rvertices[(i + 2)]);
      }
      this.rfaces[39] = new Face(this.rvertices[0], this.rvertices[40], 
        this.rvertices[21]);
      // Upper cap in descending order, opposite to the lower cap.
      this.rfaces[40] = new Face(this.rvertices[20], this.rvertices[19], 
        this.rvertices[18], this.rvertices[17], this.rvertices[16], this.rvertices[15], 
        this.rvertices[14], this.rvertices[13], this.rvertices[12], this.rvertices[11], 
        this.rvertices[10], this.rvertices[9], this.rvertices[8], this.rvertices[7], 
        this.rvertices[6], this.rvertices[5], this.rvertices[4], this.rvertices[3], 
        this.rvertices[2], this.rvertices[1]);
    } else {
      double p_h = y0 + pHeight;
      // Lower piece: bottom and cut rings (40 vertices), 20 quads and a cap. Upper piece: apex,
      // cut, y1 and y2 rings (61 vertices), 60 side faces and a cap.
      this.Vs = 40;
      this.Fs = 21;
      this.mdlX = new double[this.Vs];
      this.mdlY = new double[this.Vs];
      this.mdlZ = new double[this.Vs];
      this.rVs = 61;
      this.rFs = 61;
      this.rmdlX = new double[this.rVs];
      this.rmdlY = new double[this.rVs];
      this.rmdlZ = new double[this.rVs];
      this.rmdlX[0] = 0.0D;
      this.rmdlY[0] = rH0;
      this.rmdlZ[0] = 0.0D;
      for (int i = 0; i < 20; i++) {
        if (tilted) {
          this.mdlX[i] = (-80.0D * this.c[i] * -384225.0 / (6400.0 * this.c[i] + 390625.0));
          this.mdlY[i] = (-2.40140625E8D / (6400.0 * this.c[i] + 390625.0));
          this.mdlZ[i] = (-80.0D * this.s[i] * -384225.0 / (6400.0 * this.c[i] + 390625.0));
          this.mdlX[(i + 20)] = (-80.0D * this.c[i] * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          this.mdlY[(i + 20)] = (625.0 * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          this.mdlZ[(i + 20)] = (-80.0D * this.s[i] * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          this.rmdlX[(i + 1)] = (-80.0D * this.c[i] * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          this.rmdlY[(i + 1)] = (625.0 * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0) + rH0);
          this.rmdlZ[(i + 1)] = (-80.0D * this.s[i] * (6400.0 * p_h / -625.0 - -625.0 * p_h) / (6400.0 * this.c[i] + 390625.0));
          // Upper rings: cut ring at 1–20, y1 at 21–40, y2 at 41–60, all raised by rH0.
          this.rmdlX[(i + 21)] = (-80.0D * this.c[i] * -196723.2 / (6400.0 * this.c[i] + 390625.0));
          this.rmdlY[(i + 21)] = (-1.22952E8D / (6400.0 * this.c[i] + 390625.0) + rH0);
          this.rmdlZ[(i + 21)] = (-80.0D * this.s[i] * -196723.2 / (6400.0 * this.c[i] + 390625.0));
          this.rmdlX[(i + 41)] = (-80.0D * this.c[i] * -172132.8 / (6400.0 * this.c[i] + 390625.0));
          this.rmdlY[(i + 41)] = (-1.07583E8D / (6400.0 * this.c[i] + 390625.0) + rH0);
          this.rmdlZ[(i + 41)] = (-80.0D * this.s[i] * -172132.8 / (6400.0 * this.c[i] + 390625.0));
        } else {
          this.mdlX[i] = (r0 * this.c[i]);
          this.mdlY[i] = y0;
          this.mdlZ[i] = (r0 * this.s[i]);
          this.mdlX[(i + 20)] = (r0 * this.c[i] * p_h / y0);
          this.mdlY[(i + 20)] = p_h;
          this.mdlZ[(i + 20)] = (r0 * this.s[i] * p_h / y0);
          this.rmdlX[(i + 1)] = (r0 * this.c[i] * p_h / y0);
          this.rmdlY[(i + 1)] = (p_h + rH0);
          this.rmdlZ[(i + 1)] = (r0 * this.s[i] * p_h / y0);
          this.rmdlX[(i + 21)] = (r0 * this.c[i] * y1 / y0);
          this.rmdlY[(i + 21)] = (y1 + rH0);
          this.rmdlZ[(i + 21)] = (r0 * this.s[i] * y1 / y0);
          this.rmdlX[(i + 41)] = (r0 * this.c[i] * y2 / y0);
          this.rmdlY[(i + 41)] = (y2 + rH0);
          this.rmdlZ[(i + 41)] = (r0 * this.s[i] * y2 / y0);
        }
      }
      this.vertices = new Vertex[this.Vs];
      for (int i = 0; i < this.Vs; i++) {
        this.vertices[i] = new Vertex();
      }
      // Only part of the bottom band stays below the cut, so the lower piece has just 0xFFFFFF
      // quads and the cap.
      this.col = new int[this.Fs];
      for (int i = 0; i < 20; i++) {
        this.col[i] = 0xFFFFFF;
      }
      this.col[20] = 0x0000FF;
      
      this.faces = new Face[this.Fs];
      for (int i = 0; i < 19; i++) {
        this.faces[i] = new Face(this.vertices[(i + 21)], this.vertices[(i + 20)], 
          this.vertices[i], this.vertices[(i + 1)]);
      }
      this.faces[19] = new Face(this.vertices[20], this.vertices[39], 
        this.vertices[19], this.vertices[0]);
      this.faces[20] = new Face(this.vertices[20], this.vertices[21], 
        this.vertices[22], this.vertices[23], this.vertices[24], this.vertices[25], 
        this.vertices[26], this.vertices[27], this.vertices[28], this.vertices[29], 
        this.vertices[30], this.vertices[31], this.vertices[32], this.vertices[33], 
        this.vertices[34], this.vertices[35], this.vertices[36], this.vertices[37], 
        this.vertices[38], this.vertices[39]);
      
      this.rvertices = new Vertex[this.rVs];
      for (int i = 0; i < this.rVs; i++) {
        this.rvertices[i] = new Vertex();
      }
      // The upper layout matches the uncut pylon face for face, plus the cap at index 60.
      this.rcol = new int[this.rFs];
      for (int i = 0; i < 20; i++) {
        this.rcol[i] = 0xFFFFFF;
      }
      for (int i = 20; i < 40; i++) {
        this.rcol[i] = 0xFFFF00;
      }
      if (pylonType < 2) {
        for (int i = 40; i < 60; i++) {
          this.rcol[i] = pylonBColor;
        }
      } else if ((pylonType == 2) || (pylonType == 4)) {
        for (int i = 40; i < 50; i++) {
          this.rcol[i] = 0xFF0000;
        }
        for (int i = 50; i < 60; i++)
          this.rcol[i] = pylonBColor;
      } else if (pylonType == 3) {
        for (int i = 40; i < 50; i++) {
          this.rcol[i] = pylonBColor;
        }
        for (int i = 50; i < 60; i++)
          this.rcol[i] = 0xFF0000;
      } else if (pylonType < 13) {
        for (int i = 40; i < 60; i++) {
          this.rcol[i] = pylonBColor;
        }
      } else {
        for (int i = 40; i < 45; i++) {
          this.rcol[i] = pylonBColor;
        }
        for (int i = 45; i < 55; i++) {
          this.rcol[i] = 0xFF0000;
        }
        for (int i = 55; i < 60; i++) {
          this.rcol[i] = pylonBColor;
        }
      }
      this.rcol[60] = 0x0000FF;
      this.rfaces = new Face[this.rFs];
      for (int i = 0; i < 19; i++) {
        this.rfaces[i] = new Face(this.rvertices[(i + 22)], this.rvertices[(i + 21)], 
          this.rvertices[(i + 1)], this.rvertices[(i + 2)]);
      }
      this.rfaces[19] = new Face(this.rvertices[21], this.rvertices[40], 
        this.rvertices[20], this.rvertices[1]);
      for (int i = 20; i < 39; i++) {
        this.rfaces[i] = new Face(this.rvertices[(i + 22)], this.rvertices[(i + 21)], 
          this.rvertices[(i + 1)], this.rvertices[(i + 2)]);
      }
      this.rfaces[39] = new Face(this.rvertices[41], this.rvertices[60], 
        this.rvertices[40], this.rvertices[21]);
      for (int i = 40; i < 59; i++) {
        this.rfaces[i] = new Face(this.rvertices[0], this.rvertices[(i + 1)], 
          this.rvertices[(i + 2)]);
      }
      this.rfaces[59] = new Face(this.rvertices[0], this.rvertices[60], 
        this.rvertices[41]);
      this.rfaces[60] = new Face(this.rvertices[20], this.rvertices[19], 
        this.rvertices[18], this.rvertices[17], this.rvertices[16], this.rvertices[15], 
        this.rvertices[14], this.rvertices[13], this.rvertices[12], this.rvertices[11], 
        this.rvertices[10], this.rvertices[9], this.rvertices[8], this.rvertices[7], 
        this.rvertices[6], this.rvertices[5], this.rvertices[4], this.rvertices[3], 
        this.rvertices[2], this.rvertices[1]);
    }
    // The lower piece is placed exactly as the uncut pylon, including the CY correction after
    // vtxPos.
    this.CX = ctX;
    this.CY = (-this.mdlY[1]);
    this.CZ = ctZ;
    this.alpha = 0.0D;
    this.beta = yAng;
    // Restores the sign the first constructor uses: −atan(0.128) when tilted, 0 otherwise.
    this.ganma = (-ganma);
    
    this.faceCenter = new double[this.Fs][3];
    for (int i = 0; i < 20; i++) {
      this.lines[i] = new Line(this.vertices[0], this.vertices[(i + 1)]);
    }
    vtxPos();
    this.CY -= this.lowestVtx.ry;
    for (int i = 0; i < this.Fs; i++) {
      this.faces[i].setFaceNormal();
      this.faceCenter[i] = this.faces[i].getFaceCenter();
    }
    // The upper piece shares the horizontal center and beta of the lower piece.
    this.rCX = ctX;
    // Upright, pHeight 400 gives 400 + 112.5 = 512.5, the height of the midpoint between cut and
    // apex on the standing cone.
    this.rCY = (pHeight + rH0 * Math.cos(ganma));
    this.rCZ = ctZ;
    this.ralpha = 0.0D;
    this.rbeta = this.beta;
    // With ralpha 0 and rganma π/2, ry ≈ rmdlX + rCY and rx ≈ −rmdlY·cos(rbeta) + rmdlZ·sin(rbeta)
    // + rCX, so the upper piece's axis lies horizontal.
    this.rganma = pi / 2;
    
    this.rfaceCenter = new double[this.rFs][3];
    for (int i = 0; i < 20; i++) {
      this.rlines[i] = new Line(this.rvertices[0], this.rvertices[(i + 1)]);
    }
    // rCY is not corrected by rlowestVtx the way CY is for the lower piece.
    rvtxPos();
    for (int i = 0; i < this.rFs; i++) {
      this.rfaces[i].setFaceNormal();
      this.rfaceCenter[i] = this.rfaces[i].getFaceCenter();
    }
  }
  
  /**
   * Computes world = R_y(beta)·R_z(ganma)·R_x(alpha)·model + center for each vertex, then finds
   * the lowest one. ry has no beta term, so turning about the vertical axis never changes heights.
   */
  public void vtxPos()
  {
    double sina = Math.sin(this.alpha);
    double cosa = Math.cos(this.alpha);
    double sinb = Math.sin(this.beta);
    double cosb = Math.cos(this.beta);
    double sing = Math.sin(this.ganma);
    double cosg = Math.cos(this.ganma);
    for (int i = 0; i < this.Vs; i++) {
      this.vertices[i].rx = (this.mdlX[i] * cosb * cosg + 
        this.mdlY[i] * (-cosa * cosb * sing + sina * sinb) + 
        this.mdlZ[i] * (sina * cosb * sing + cosa * sinb) + this.CX);
      this.vertices[i].ry = (this.mdlX[i] * sing + 
        this.mdlY[i] * (cosa * cosg) + 
        this.mdlZ[i] * (-sina * cosg) + this.CY);
      this.vertices[i].rz = (this.mdlX[i] * (-sinb * cosg) + 
        this.mdlY[i] * (cosa * sinb * sing + sina * cosb) + 
        this.mdlZ[i] * (-sina * sinb * sing + cosa * cosb) + this.CZ);
    }
    // Strict < keeps the lower index on ties. For an upright ring every ry is equal, so the first
    // ring vertex wins: index 1 in the first constructor, index 0 in the cut one.
    this.lowestVtx = this.vertices[0];
    this.lowestVtxNo = 0;
    for (int i = 1; i < this.Vs; i++) {
      if (this.vertices[i].ry < this.lowestVtx.ry) {
        this.lowestVtx = this.vertices[i];
        this.lowestVtxNo = i;
      }
    }
  }
  
  /**
   * Mirrors vtxPos for the upper piece using the r-fields; a change to one rotation should be made
   * in both.
   */
  public void rvtxPos()
  {
    double sina = Math.sin(this.ralpha);
    double cosa = Math.cos(this.ralpha);
    double sinb = Math.sin(this.rbeta);
    double cosb = Math.cos(this.rbeta);
    double sing = Math.sin(this.rganma);
    double cosg = Math.cos(this.rganma);
    for (int i = 0; i < this.rVs; i++) {
      this.rvertices[i].rx = (this.rmdlX[i] * cosb * cosg + 
        this.rmdlY[i] * (-cosa * cosb * sing + sina * sinb) + 
        this.rmdlZ[i] * (sina * cosb * sing + cosa * sinb) + this.rCX);
      this.rvertices[i].ry = (this.rmdlX[i] * sing + 
        this.rmdlY[i] * (cosa * cosg) + 
        this.rmdlZ[i] * (-sina * cosg) + this.rCY);
      this.rvertices[i].rz = (this.rmdlX[i] * (-sinb * cosg) + 
        this.rmdlY[i] * (cosa * sinb * sing + sina * cosb) + 
        this.rmdlZ[i] * (-sina * sinb * sing + cosa * cosb) + this.rCZ);
    }
    // Same tie rule as vtxPos: the lowest-numbered vertex wins.
    this.rlowestVtx = this.rvertices[0];
    this.rlowestVtxNo = 0;
    for (int i = 1; i < this.rVs; i++) {
      if (this.rvertices[i].ry < this.rlowestVtx.ry) {
        this.rlowestVtx = this.rvertices[i];
        this.rlowestVtxNo = i;
      }
    }
  }
  
  /**
   * Inverts the vtxPos transform for one vertex. It sets the center so the stored lowest vertex's
   * rotated model point plus the center equals its current world position. Calling it after
   * changing angles and then running vtxPos keeps that vertex fixed, so the piece pivots on it.
   * Before any vtxPos call lowestVtx is null.
   */
  public void CenterPos() {
    double sina = Math.sin(this.alpha);
    double cosa = Math.cos(this.alpha);
    double sinb = Math.sin(this.beta);
    double cosb = Math.cos(this.beta);
    double sing = Math.sin(this.ganma);
    double cosg = Math.cos(this.ganma);
    
    // Reuses the index from the last vtxPos; the lowest vertex under the new angles may be a
    // different one.
    int i = this.lowestVtxNo;
    this.CX = (this.lowestVtx.rx - 
      (this.mdlX[i] * cosb * cosg + 
      this.mdlY[i] * (-cosa * cosb * sing + sina * sinb) + 
      this.mdlZ[i] * (sina * cosb * sing + cosa * sinb)));
    this.CY = (this.lowestVtx.ry - 
      (this.mdlX[i] * sing + 
      this.mdlY[i] * (cosa * cosg) + 
      this.mdlZ[i] * (-sina * cosg)));
    this.CZ = (this.lowestVtx.rz - 
      (this.mdlX[i] * (-sinb * cosg) + 
      this.mdlY[i] * (cosa * sinb * sing + sina * cosb) + 
      this.mdlZ[i] * (-sina * sinb * sing + cosa * cosb)));
  }
  
  /**
   * Length of the vector (x, y, z) from the origin; never negative.
   */
  double distancePP(double x, double y, double z)
  {
    return Math.sqrt(x * x + y * y + z * z);
  }
  
  /**
   * Applies one shift of 2π at most, e.g. 4.0 becomes about −2.283; ±π stays as given, and inputs
   * beyond ±3π stay outside (−π, π].
   */
  private double corrAngle180(double angle) {
    if (angle > 3.141592653589793D) {
      return angle - 6.283185307179586D;
    }
    if (angle < -3.141592653589793D) {
      return angle + 6.283185307179586D;
    }
    return angle;
  }
  
  /**
   * Applies one shift of 2π at most into [0, 2π]; exactly 2π stays 2π, and −0.5 becomes about
   * 5.783.
   */
  private double corrAngle360(double angle)
  {
    if (angle > 6.283185307179586D) {
      return angle - 6.283185307179586D;
    }
    if (angle < 0.0D) {
      return angle + 6.283185307179586D;
    }
    return angle;
  }
  
  /**
   * Math.acos gives 0..π; when z > 0 the angle is mirrored to 2π − a, so x = 0, r = 1 gives 3π/2
   * for z = 1 and π/2 for z = −1. An x/r outside [−1, 1], or r = 0, yields NaN or a non-finite
   * ratio.
   */
  private double aCos(double x, double r, double z)
  {
    double a = Math.acos(x / r);
    if (z > 0.0D) {
      return 6.283185307179586D - a;
    }
    return a;
  }
  
  /**
   * Integer.MIN_VALUE comes back unchanged because its negation overflows.
   */
  private final static int abs(int a)
  {
    return a > 0 ? a : -a;
  }
  
  /**
   * −0.0 returns 0.0 because −0.0 > 0 is false, and NaN stays NaN.
   */
  private final static double abs(double a) {
    return a > 0.0D ? a : -a;
  }
}
