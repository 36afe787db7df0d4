import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

public class MainPanel
        extends JPanel
        implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, ComponentListener {

    private Polygon polyScrn;               // === whole screen area ===
    private Polygon polyFaceOnScrn;         // === obj face on screen receiving the shadow ===
    private Rectangle rectFaceOnScrn;       // === obj face rectangle bounds ===

    /**
     * Packed 0xRRGGBB pixels, row-major with stageW per row. isPaintedOnGrnd and isPaintedOnObj
     * use the same index and need at least stageW·stageH entries.
     */
    private int[] pixAll;
    // light ray direction (unit vector)
    private final double RayL = +1 / Math.sqrt(3);
    private final double RayM = -1 / Math.sqrt(3);
    private final double RayN = -1 / Math.sqrt(3);

    private Craft craft = new Craft(0.25);

    private Pylon[] pylon;

    private Building[] bldg;

    private boolean[] isPaintedOnGrnd; // painted or not per pix
    private boolean[] isPaintedOnObj;

    private int stageW;
    private int stageH;

    private int gcx;
    private int gcy;

    private final Projector PRJ;

    /**
     * Fills propFace with color, darkened by how far the face turns from the light, and blends it
     * over pixAll with weight alpha.
     */
    private void paintPropFace(Face propFace, int color, double alpha) {
        int vn = propFace.vn;
        int[] sx = new int[vn];
        int[] sy = new int[vn];
        for (int idx = 0; idx < vn; idx++) {
            // If any vertex fails to project, the whole face is skipped rather than drawn in part.
            // sx and sy read the point displayPos leaves in PRJ.dcx and PRJ.dcy, offset by gcx and
            // gcy.
            if (!PRJ.displayPos(propFace.v[idx].rx, propFace.v[idx].ry, propFace.v[idx].rz))
                return;
            sx[idx] = PRJ.dcx + gcx;
            sy[idx] = PRJ.dcy + gcy;
        }
        Polygon polyPropOnScrn = new Polygon(sx, sy, vn);
        Rectangle rectPropOnScrn = new Rectangle(polyPropOnScrn.getBounds());
        if (!polyScrn.intersects(rectPropOnScrn))
            return;
        int intx0 = (int) rectPropOnScrn.getX();
        int inty0 = (int) rectPropOnScrn.getY();
        int intx1 = intx0 + (int) rectPropOnScrn.getWidth();
        int inty1 = inty0 + (int) rectPropOnScrn.getHeight();
        // Clamp the scan box to the stage so pidx = j·stageW + i stays within pixAll; intx1 and
        // inty1 are exclusive.
        if (intx0 < 0)
            intx0 = 0;
        if (inty0 < 0)
            inty0 = 0;
        if (intx1 > stageW)
            intx1 = stageW;
        if (inty1 > stageH)
            inty1 = stageH;
        // shading by the angle between face normal and light ray
        int shade = (int) ((RayL * propFace.nx + RayM * propFace.ny + RayN * propFace.nz + 1.0) * 80.0);
        int red = (color >> 16) & 0xff;
        int green = (color >> 8) & 0xff;
        int blue = color & 0xff;
        // Channels floor at 0 before weighting. src·alpha + dst·(1 − alpha) is an alpha blend, so
        // alpha is expected in [0, 1].
        double srcR = (red > shade ? red - shade : 0) * alpha;
        double srcG = (green > shade ? green - shade : 0) * alpha;
        double srcB = (blue > shade ? blue - shade : 0) * alpha;
        double dstRate = 1.0 - alpha;
        // An out-of-range index ends this face, and pixels already blended keep their new colour.
        try {
            for (int j = inty0; j < inty1; j++) {
                for (int i = intx0; i < intx1; i++) {
                    if (polyPropOnScrn.contains(i, j)) {
                        int pidx = j * stageW + i;
                        // blend the face colour over the existing pixel
                        int[] rgb = new int[3];
                        rgb[0] = (int) (srcR + ((pixAll[pidx] >> 16) & 0xff) * dstRate);
                        rgb[1] = (int) (srcG + ((pixAll[pidx] >> 8) & 0xff) * dstRate);
                        rgb[2] = (int) (srcB + (pixAll[pidx] & 0xff) * dstRate);
                        // Caps each channel so a value over 255 cannot carry into the neighbouring
                        // byte of the packed pixel.
                        if (rgb[0] > 255)
                            rgb[0] = 255;
                        if (rgb[1] > 255)
                            rgb[1] = 255;
                        if (rgb[2] > 255)
                            rgb[2] = 255;
                        // Packs 0xRRGGBB; the top byte of the pixel is written as 0.
                        pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts shadows of the listed pylon faces onto tgtFace. pylonNo and pylonFaceNo are parallel
     * arrays, and only their first paintPylonCount entries are used. Unlike craft faces, no facing
     * test is applied.
     */
    void paintPylonFace_s(Face tgtFace, int pylonNo[], int pylonFaceNo[], int paintPylonCount) {
        int vn0 = 0;
        for (int fid = 0; fid < paintPylonCount; fid++) {
            int PID = pylonNo[fid];
            int FID = pylonFaceNo[fid];
            int[] sx = new int[pylon[PID].faces[FID].vn];
            int[] sy = new int[pylon[PID].faces[FID].vn];
            boolean isNotDisplay = false;
            for (int idx = 0; idx < pylon[PID].faces[FID].vn; idx++) {
                // Each vertex X is moved along the ray to the target plane through its first
                // vertex P0. t solves n·(P0 − X − tL) = 0, so the normal need not be unit length
                // because its scale cancels. When the ray is parallel to the plane the divisor is
                // 0 and t becomes infinite or NaN.
                double x = pylon[PID].faces[FID].v[idx].rx;
                double y = pylon[PID].faces[FID].v[idx].ry;
                double z = pylon[PID].faces[FID].v[idx].rz;
                // distance along the light ray to the target face plane
                double t = ((tgtFace.nx * (tgtFace.v[vn0].rx - x) +
                        tgtFace.ny * (tgtFace.v[vn0].ry - y) + tgtFace.nz * (tgtFace.v[vn0].rz - z)) /
                        (tgtFace.nx * RayL +
                                tgtFace.ny *
                                RayM + tgtFace.nz *
                                       RayN));
                isNotDisplay = !PRJ.displayPos(RayL *
                        t + x, RayM * t + y, RayN * t + z);
                if (isNotDisplay)
                    break;
                sx[idx] = PRJ.dcx + gcx;
                sy[idx] = PRJ.dcy + gcy;

            }
            if (isNotDisplay)
                continue;
            Polygon polyFaceFrontOnScrn = new Polygon(sx, sy, pylon[PID].faces[FID].vn);
            Rectangle rectFaceFrontOnScrn = new Rectangle(polyFaceFrontOnScrn.getBounds());
            // Cheap bounding-box tests come before the per-pixel scan. The shadow is skipped
            // unless it can overlap both the target face and the screen.
            if (polyFaceOnScrn.intersects(rectFaceFrontOnScrn)
                    && polyFaceFrontOnScrn.intersects(rectFaceOnScrn) && polyScrn.intersects(rectFaceFrontOnScrn)) {
                int intx0 = (int) rectFaceFrontOnScrn.getX();
                int inty0 = (int) rectFaceFrontOnScrn.getY();
                int intx1 = intx0 + (int) rectFaceFrontOnScrn.getWidth();
                if (intx1 > stageW)
                    intx1 = stageW;
                int inty1 = inty0 + (int) rectFaceFrontOnScrn.getHeight();
                if (inty1 > stageH)
                    inty1 = stageH;
                if (intx0 < 0)
                    intx0 = 0;
                if (inty0 < 0)
                    inty0 = 0;
                for (int j = inty0; j < inty1; j++) {
                    for (int i = intx0; i < intx1; i++) {
                        // Only pixels inside both the shadow and the target face are darkened,
                        // which clips the shadow to that face.
                        if (polyFaceFrontOnScrn.contains(i, j) && polyFaceOnScrn.contains(i, j)) {
                            int pidx = j * stageW + i;
                            // The flag keeps overlapping shadows from stacking, so each pixel is
                            // darkened at most once. This method only sets flags and never clears
                            // them.
                            if (!isPaintedOnObj[pidx]) {
                                // darken the object face for shadow
                                int[] rgb = new int[3];
                                rgb[0] = (pixAll[pidx] >> 16) & 0xff;
                                rgb[1] = (pixAll[pidx] >> 8) & 0xff;
                                rgb[2] = pixAll[pidx] & 0xff;
                                // Fixed darkening, floored at 0: 0x405060 becomes 0x2C3C4C.
                                rgb[0] -= 20;
                                rgb[1] -= 20;
                                rgb[2] -= 20;
                                if (rgb[0] < 0)
                                    rgb[0] = 0;
                                if (rgb[1] < 0)
                                    rgb[1] = 0;
                                if (rgb[2] < 0)
                                    rgb[2] = 0;
                                pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                                isPaintedOnObj[pidx] = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Casts shadows of the listed building faces onto tgtFace. bldgNo and bldgFaceNo are parallel
     * arrays, and only their first paintBldgCount entries are used. No facing test is applied.
     */
    void paintBldgFace_s(Face tgtFace, int bldgNo[], int bldgFaceNo[], int paintBldgCount) {
        int vn0 = 0;
        for (int fid = 0; fid < paintBldgCount; fid++) {
            int BID = bldgNo[fid];
            int FID = bldgFaceNo[fid];
            int[] sx = new int[bldg[BID].faces[FID].vn];
            int[] sy = new int[bldg[BID].faces[FID].vn];
            boolean isNotDisplay = false;
            for (int idx = 0; idx < bldg[BID].faces[FID].vn; idx++) {
                // Same projection onto the target plane as for pylons: t solves n·(P0 − X − tL) =
                // 0, and a divisor of 0 gives an infinite or NaN t.
                double x = bldg[BID].faces[FID].v[idx].rx;
                double y = bldg[BID].faces[FID].v[idx].ry;
                double z = bldg[BID].faces[FID].v[idx].rz;
                // distance along the light ray to the target face plane
                double t = ((tgtFace.nx * (tgtFace.v[vn0].rx - x) +
                        tgtFace.ny * (tgtFace.v[vn0].ry - y) + tgtFace.nz * (tgtFace.v[vn0].rz - z)) /
                        (tgtFace.nx * RayL +
                                tgtFace.ny *
                                RayM + tgtFace.nz *
                                       RayN));
                isNotDisplay = !PRJ.displayPos(RayL *
                        t + x, RayM * t + y, RayN * t + z);
                if (isNotDisplay)
                    break;
                sx[idx] = PRJ.dcx + gcx;
                sy[idx] = PRJ.dcy + gcy;

            }
            if (isNotDisplay)
                continue;
            Polygon polyFaceFrontOnScrn = new Polygon(sx, sy, bldg[BID].faces[FID].vn);
            Rectangle rectFaceFrontOnScrn = new Rectangle(polyFaceFrontOnScrn.getBounds());
            if (polyFaceOnScrn.intersects(rectFaceFrontOnScrn) && polyFaceFrontOnScrn.intersects(rectFaceOnScrn) &&
                    polyScrn.intersects(rectFaceFrontOnScrn)) {
                int intx0 = (int) rectFaceFrontOnScrn.getX();
                int inty0 = (int) rectFaceFrontOnScrn.getY();
                int intx1 = intx0 + (int) rectFaceFrontOnScrn.getWidth();
                if (intx1 > stageW)
                    intx1 = stageW;
                int inty1 = inty0 + (int) rectFaceFrontOnScrn.getHeight();
                if (inty1 > stageH)
                    inty1 = stageH;
                if (intx0 < 0)
                    intx0 = 0;
                if (inty0 < 0)
                    inty0 = 0;
                for (int j = inty0; j < inty1; j++) {
                    for (int i = intx0; i < intx1; i++) {
                        if (polyFaceFrontOnScrn.contains(i, j) && polyFaceOnScrn.contains(i, j)) {
                            int pidx = j * stageW + i;
                            if (!isPaintedOnObj[pidx]) {
                                // darken the object face for shadow
                                int[] rgb = new int[3];
                                rgb[0] = (pixAll[pidx] >> 16) & 0xff;
                                rgb[1] = (pixAll[pidx] >> 8) & 0xff;
                                rgb[2] = pixAll[pidx] & 0xff;
                                rgb[0] -= 20;
                                rgb[1] -= 20;
                                rgb[2] -= 20;
                                if (rgb[0] < 0)
                                    rgb[0] = 0;
                                if (rgb[1] < 0)
                                    rgb[1] = 0;
                                if (rgb[2] < 0)
                                    rgb[2] = 0;
                                pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                                isPaintedOnObj[pidx] = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Casts craft faces onto tgtFace, using the first paintFaceCount entries of paintFaceNo as
     * indices into craft.faces.
     */
    void paintCraftFace_s(Face tgtFace,
                          int paintFaceCount,
                          int[] paintFaceNo) {
        // The target face's first vertex serves as the point on its plane.
        int vn0 = 0;
        // target face plane: normal and one point on it
        double SL = tgtFace.nx,
                SM = tgtFace.ny,
                SN = tgtFace.nz,
                RX = tgtFace.v[vn0].rx,
                RY = tgtFace.v[vn0].ry,
                RZ = tgtFace.v[vn0].rz;

        for (int face_no = 0; face_no < paintFaceCount; face_no++) {
            // Only faces whose normal points against the ray (dot < 0) cast a shadow. Faces
            // edge-on to the light or turned away from it are skipped.
            if (RayL *
                    craft.faces[paintFaceNo[face_no]].nx + RayM *
                                                                   craft.faces[paintFaceNo[face_no]].ny + RayN *
                                                                                                                  craft.faces[paintFaceNo[face_no]].nz >=
                    0 * RayL + 0 * RayM + 0 * RayN)
                continue;
            int[] sx = new int[craft.faces[paintFaceNo[face_no]].vn];
            int[] sy = new int[craft.faces[paintFaceNo[face_no]].vn];
            boolean isNotDisplay = false;
            int cnt0 = 0;
            for (int idx = 0; idx < craft.faces[paintFaceNo[face_no]].vn; idx++) {
                // R is the ray distance from this vertex to the target plane, computed as in the
                // pylon and building methods.
                double x = craft.faces[paintFaceNo[face_no]].v[idx].rx;
                double y = craft.faces[paintFaceNo[face_no]].v[idx].ry;
                double z = craft.faces[paintFaceNo[face_no]].v[idx].rz;
                // distance along the light ray to the target face plane
                double R = (SL * (RX - x) + SM * (RY - y) + SN * (RZ - z)) / (SL * RayL + SM * RayM + SN * RayN);
                // Because the ray is a unit vector, this sum equals R itself, so the test is R <
                // 0. That means the target plane lies behind the vertex, against the light, and
                // the vertex cannot throw shadow onto it.
                if (RayL * R * RayL + RayM * R * RayM + RayN * R * RayN < 0) {
                    cnt0++; // count vertices lying behind the target face
                }
                isNotDisplay = !PRJ.displayPos(RayL *
                        R + x, RayM * R + y, RayN * R + z);
                if (isNotDisplay)
                    break;
                sx[idx] = PRJ.dcx + gcx;
                sy[idx] = PRJ.dcy + gcy;

            }
            // A face is dropped only when every vertex lies behind the target plane; one vertex in
            // front keeps it. A vertex that fails projection also skips the whole face.
            if (isNotDisplay || cnt0 == craft.faces[paintFaceNo[face_no]].vn)
                continue;
            Polygon polyFaceRightOnScrn = new Polygon(
                    sx,
                    sy,
                    craft.faces[paintFaceNo[face_no]].vn);
            Rectangle rectFaceRightOnScrn = new Rectangle(polyFaceRightOnScrn.getBounds());
            if (polyFaceOnScrn.intersects(rectFaceRightOnScrn) && polyFaceRightOnScrn.intersects(rectFaceOnScrn) &&
                    polyScrn.intersects(rectFaceRightOnScrn)) {
                int intx0 = (int) rectFaceRightOnScrn.getX();
                int inty0 = (int) rectFaceRightOnScrn.getY();
                int intx1 = intx0 + (int) rectFaceRightOnScrn.getWidth();
                if (intx1 > stageW)
                    intx1 = stageW;
                int inty1 = inty0 + (int) rectFaceRightOnScrn.getHeight();
                if (inty1 > stageH)
                    inty1 = stageH;
                if (intx0 < 0)
                    intx0 = 0;
                if (inty0 < 0)
                    inty0 = 0;
                for (int j = inty0; j < inty1; j++) {
                    for (int i = intx0; i < intx1; i++) {
                        if (polyFaceRightOnScrn.contains(i, j) && polyFaceOnScrn.contains(i, j)) {
                            int pidx = j * stageW + i;
                            if (!isPaintedOnObj[pidx]) {
                                // darken the object face under the craft's shadow
                                int[] rgb = new int[3];
                                rgb[0] = (pixAll[pidx] >> 16) & 0xff;
                                rgb[1] = (pixAll[pidx] >> 8) & 0xff;
                                rgb[2] = pixAll[pidx] & 0xff;
                                rgb[0] -= 20;
                                rgb[1] -= 20;
                                rgb[2] -= 20;
                                if (rgb[0] < 0)
                                    rgb[0] = 0;
                                if (rgb[1] < 0)
                                    rgb[1] = 0;
                                if (rgb[2] < 0)
                                    rgb[2] = 0;
                                pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                                isPaintedOnObj[pidx] = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shadows given directly as ground polygons: xpoints are x and ypoints are z, at y = 0. Ground
     * shadows use their own flags, so they never block or stack with shadows on object faces.
     */
    void paintFace_s(Polygon[] groundFaces, int paintFaceCount) {
        for (int fid = 0; fid < paintFaceCount; fid++) {
            int[] sx = new int[groundFaces[fid].npoints];
            int[] sy = new int[groundFaces[fid].npoints];
            boolean isNotDisplay = false;
            for (int idx = 0; idx < groundFaces[fid].npoints; idx++) {
                isNotDisplay = !PRJ.displayPos(groundFaces[fid].xpoints[idx], 0.0, groundFaces[fid].ypoints[idx]);
                if (isNotDisplay)
                    break;
                sx[idx] = PRJ.dcx + gcx;
                sy[idx] = PRJ.dcy + gcy;

            }
            if (isNotDisplay)
                continue;
            Polygon polyFaceDownOnScrn = new Polygon(sx, sy, groundFaces[fid].npoints);
            Rectangle rectFaceDownOnScrn = new Rectangle(polyFaceDownOnScrn.getBounds());
            if (polyScrn.intersects(rectFaceDownOnScrn)) {
                int intx0 = (int) rectFaceDownOnScrn.getX();
                int inty0 = (int) rectFaceDownOnScrn.getY();
                int intx1 = intx0 + (int) rectFaceDownOnScrn.getWidth();
                if (intx1 > stageW)
                    intx1 = stageW;
                int inty1 = inty0 + (int) rectFaceDownOnScrn.getHeight();
                if (inty1 > stageH)
                    inty1 = stageH;
                if (intx0 < 0)
                    intx0 = 0;
                if (inty0 < 0)
                    inty0 = 0;
                try {
                    for (int j = inty0; j < inty1; j++) {
                        for (int i = intx0; i < intx1; i++) {
                            if (polyFaceDownOnScrn.contains(i, j)) {
                                int pidx = j * stageW + i;
                                if (!isPaintedOnGrnd[pidx]) {
                                    // darken the ground for shadow
                                    int[] rgb = new int[3];
                                    rgb[0] = (pixAll[pidx] >> 16) & 0xff;
                                    rgb[1] = (pixAll[pidx] >> 8) & 0xff;
                                    rgb[2] = pixAll[pidx] & 0xff;
                                    // Ground shadows are lighter than face shadows: 0x405060
                                    // becomes 0x364656.
                                    rgb[0] -= 10;
                                    rgb[1] -= 10;
                                    rgb[2] -= 10;
                                    if (rgb[0] < 0)
                                        rgb[0] = 0;
                                    if (rgb[1] < 0)
                                        rgb[1] = 0;
                                    if (rgb[2] < 0)
                                        rgb[2] = 0;
                                    pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                                    isPaintedOnGrnd[pidx] = true;
                                }
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Projects each lit face along the ray onto the ground plane y = 0 and darkens the result
     * there. The projection divides by RayM, so RayM must stay nonzero.
     */
    void paintFace_s(Face[] groundFaces, int paintFaceCount) {
        for (int fid = 0; fid < paintFaceCount; fid++) {
            // Faces edge-on to or turned away from the light (dot ≥ 0) cast no ground shadow.
            if (RayL *
                    groundFaces[fid].nx + RayM * groundFaces[fid].ny + RayN * groundFaces[fid].nz >=
                    0 * RayL + 0 * RayM + 0 * RayN)
                continue;
            int[] sx = new int[groundFaces[fid].vn];
            int[] sy = new int[groundFaces[fid].vn];
            boolean isNotDisplay = false;
            for (int idx = 0; idx < groundFaces[fid].vn; idx++) {
                double x = groundFaces[fid].v[idx].rx;
                double y = groundFaces[fid].v[idx].ry;
                double z = groundFaces[fid].v[idx].rz;
                // follow the light ray down to the ground (y = 0)
                double t = -RayL * y / RayM;
                x += t;
                z += -RayN * y / RayM;
                isNotDisplay = !PRJ.displayPos(x, 0, z);
                if (isNotDisplay)
                    break;
                sx[idx] = PRJ.dcx + gcx;
                sy[idx] = PRJ.dcy + gcy;

            }
            if (isNotDisplay)
                continue;
            Polygon polyFaceDownOnScrn = new Polygon(sx, sy, groundFaces[fid].vn);
            Rectangle rectFaceDownOnScrn = new Rectangle(polyFaceDownOnScrn.getBounds());
            if (polyScrn.intersects(rectFaceDownOnScrn)) {
                int intx0 = (int) rectFaceDownOnScrn.getX();
                int inty0 = (int) rectFaceDownOnScrn.getY();
                int intx1 = intx0 + (int) rectFaceDownOnScrn.getWidth();
                if (intx1 > stageW)
                    intx1 = stageW;
                int inty1 = inty0 + (int) rectFaceDownOnScrn.getHeight();
                if (inty1 > stageH)
                    inty1 = stageH;
                if (intx0 < 0)
                    intx0 = 0;
                if (inty0 < 0)
                    inty0 = 0;
                try {
                    for (int j = inty0; j < inty1; j++) {
                        for (int i = intx0; i < intx1; i++) {
                            if (polyFaceDownOnScrn.contains(i, j)) {
                                int pidx = j * stageW + i;
                                if (!isPaintedOnGrnd[pidx]) {
                                    // darken the ground for shadow
                                    int[] rgb = new int[3];
                                    rgb[0] = (pixAll[pidx] >> 16) & 0xff;
                                    rgb[1] = (pixAll[pidx] >> 8) & 0xff;
                                    rgb[2] = pixAll[pidx] & 0xff;
                                    rgb[0] -= 10;
                                    rgb[1] -= 10;
                                    rgb[2] -= 10;
                                    if (rgb[0] < 0)
                                        rgb[0] = 0;
                                    if (rgb[1] < 0)
                                        rgb[1] = 0;
                                    if (rgb[2] < 0)
                                        rgb[2] = 0;
                                    pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                                    isPaintedOnGrnd[pidx] = true;
                                }
                            }
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Single-face form of the array overload. There is no catch here, so an index error reaches
     * the caller.
     */
    void paintFace_s(Face groundFace) {
        // Edge-on or back-facing faces cast nothing, so the method returns without painting.
        if (RayL *
                groundFace.nx + RayM * groundFace.ny + RayN * groundFace.nz >=
                0 * RayL + 0 * RayM + 0 * RayN)
            return;
        int[] sx = new int[groundFace.vn];
        int[] sy = new int[groundFace.vn];
        boolean isNotDisplay = false;
        for (int idx = 0; idx < groundFace.vn; idx++) {
            double x = groundFace.v[idx].rx;
            double y = groundFace.v[idx].ry;
            double z = groundFace.v[idx].rz;
            // follow the light ray down to the ground (y = 0)
            double t = -RayL * y / RayM;
            x += t;
            z += -RayN * y / RayM;
            isNotDisplay = !PRJ.displayPos(x, 0, z);
            if (isNotDisplay)
                break;
            sx[idx] = PRJ.dcx + gcx;
            sy[idx] = PRJ.dcy + gcy;

        }
        if (isNotDisplay)
            return;
        Polygon polyFaceDownOnScrn = new Polygon(sx, sy, groundFace.vn);
        Rectangle rectFaceDownOnScrn = new Rectangle(polyFaceDownOnScrn.getBounds());
        if (polyScrn.intersects(rectFaceDownOnScrn)) {
            int intx0 = (int) rectFaceDownOnScrn.getX();
            int inty0 = (int) rectFaceDownOnScrn.getY();
            int intx1 = intx0 + (int) rectFaceDownOnScrn.getWidth();
            if (intx1 > stageW)
                intx1 = stageW;
            int inty1 = inty0 + (int) rectFaceDownOnScrn.getHeight();
            if (inty1 > stageH)
                inty1 = stageH;
            if (intx0 < 0)
                intx0 = 0;
            if (inty0 < 0)
                inty0 = 0;
            for (int j = inty0; j < inty1; j++) {
                for (int i = intx0; i < intx1; i++) {
                    if (polyFaceDownOnScrn.contains(i, j)) {
                        int pidx = j * stageW + i;
                        if (!isPaintedOnGrnd[pidx]) {
                            // darken the ground for shadow
                            int[] rgb = new int[3];
                            rgb[0] = (pixAll[pidx] >> 16) & 0xff;
                            rgb[1] = (pixAll[pidx] >> 8) & 0xff;
                            rgb[2] = pixAll[pidx] & 0xff;
                            rgb[0] -= 10;
                            rgb[1] -= 10;
                            rgb[2] -= 10;
                            if (rgb[0] < 0)
                                rgb[0] = 0;
                            if (rgb[1] < 0)
                                rgb[1] = 0;
                            if (rgb[2] < 0)
                                rgb[2] = 0;
                            pixAll[pidx] = rgb[0] << 16 | rgb[1] << 8 | rgb[2];
                            isPaintedOnGrnd[pidx] = true;
                        }
                    }
                }
            }
        }
    }
}
