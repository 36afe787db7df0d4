import java.applet.AudioClip;
import java.awt.Polygon;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

/**
 * The game panel. It holds all scene state and, each step, moves the craft, resolves its
 * collisions, counts gates and updates the cube trail.
 */
public class MainPanel extends JPanel implements Runnable,MouseListener,KeyListener,ActionListener,ItemListener,
	ComponentListener{
	private Arrow arrow = new Arrow(4.0,4.0,16711680,16777215);
	//Craft
	private Craft craft = new Craft(0.25);
	private double craftVel;
	private double craftBetaV;
	private double craftGanmaV;
	/**
	 * 0 means no roll. 2 rolls toward craftFinishGanma and ends itself. Any other non-zero value
	 * rolls freely by av[2].
	 */
	private int craftLongiRoll;
	private boolean isCraftSpinning;
	private boolean isCraftSpinBeta;
	private boolean isCraftSpinGanma;
	private boolean isCraftCtrl;
	private int craftOnBldgNo;
	private double craftVX;
	private double craftVY;
	private double craftVZ;
	/**
	 * The last lowest vertex index that produced sparks. Repeated contact on the same vertex stays
	 * silent.
	 */
	private int preCraftLowestVtxNo;
	private double craftFinishGanma;
	private double[] craftDustLX;
	private double[] craftDustLY;
	private double[] craftDustLZ;
	private double[] craftDustRX;
	private double[] craftDustRY;
	private double[] craftDustRZ;
	private boolean isCraftDust;
	private int craftDustCount;
	private double craftDustBlur;
	private double craftVY0;
	private double craftTime;
	//Pylons
	private int pylons;
	private boolean[] isPylonCut;
	private double[] pylonCutY;
	private Pylon[] pylon;
	private boolean[] isIncline;
	private double[] pylonBeta;
	private double[] pylonVBeta;
	private double[] plnVY0;
	private double[] plnTime;
	private double[] plnVel;
	private double[] plnGanmaV;
	//Buildings
	private int bldgs;
	private Building[] bldg;
	private Polygon[] polyBldg;
	private Polygon[] polyBldgCraft;
	//Cubes
	private Cube[] cube;
	private double[] cubeX;
	private double[] cubeY;
	private double[] cubeZ;
	private double[] cubeBeta;
	private double[] cubeGanma;
	private final int[] CubeStartP;
	/**
	 * First path index shown by the cube window.
	 */
	private int cStartP;
	private final int[] ArCubePoint;
	/**
	 * Path index the arrow sits on.
	 */
	private int arCubeP;
	//Box
	private Box box;
	private Polygon polyBox;
	private Polygon polyBoxCraft;
	//Hills
	private Hill[] hill;
	private Polygon[] polyAllHl;
	private int nearCraftVtxNo;
	private int craftNearHl;
	private Vertex nearHillCraftVtx;
	//Rocks
	private int rocks;
	private Rock[] rock;
	private Polygon[] polyRockCraft;
	/**
	 * One flag per rock, so that a contact counts only once.
	 */
	private boolean[] isRockBump;
	//Ship
	private AirShip ship;
	private double shipVY;
	private double shipVY0;
	private int shipTime;
	private double shipAlphaV;
	private double shipBetaV;
	private double shipGanmaV;
	private boolean isSmokeScreen;
	private boolean isSSStop;
	//Others
	private boolean isSound;
	private int gameStatus;
	/**
	 * Gates passed in this run, from 0 to 19.
	 */
	private int passCount;
	private long gameStartTime;
	private long gameFinishTime;
	/**
	 * Time adjustment in milliseconds: +1000 per cut pylon, and −1000, −2000 or −10000 per
	 * penalty.
	 */
	private int addTime;
	private boolean isRedTime5;
	private boolean isRedTime14;
	private boolean isAccident;
	private boolean isGoal;
	private int onCrSSTimes;
	private AudioClip sndCraftShip;
	private AudioClip sndCraftBox;
	private AudioClip sndCraftGrnd;
	private AudioClip sndPylonCut;
	private AudioClip sndCounter;
	/**
	 * 1 on a hill, 2 on a building, 3 on the box, 4 free. Values below 4 keep CenterPos running
	 * each step.
	 */
	private int craftPos;
	private boolean isShipAlive;

	/**
	 * Advances the craft in c sub-steps, each adding dv to its center and av to alpha, beta and
	 * ganma, then testing hill, rocks, pylons, buildings, box and ship in that order. Every
	 * collision branch returns at once, so the remaining sub-steps and all the gate, goal and cube
	 * bookkeeping after the loop are skipped for that call.
	 */
	private void moveCraft(int c,double[] dv,double[] av){
		int cut = 0;
		for(int step = 0;step < c;step++,cut = 0){
			craft.CX += dv[0];
			craft.CY += dv[1];
			craft.CZ += dv[2];
			craft.vtxPos();
			// alpha and ganma wrap with corrAngle180, beta with corrAngle360. The gate tests after
			// the loop compare beta with 0, π/2, π and 3π/2 and depend on that wrapping.
			craft.alpha = corrAngle180(craft.alpha + av[0]);
			craft.Posture();
			// CenterPos is re-run only while craftPos is below 4, that is while it is set to 1, 2
			// or 3 below for hill, building or box.
			if(craftPos < 4) craft.CenterPos();
			if(av[1] != 0.0){
				craft.beta = corrAngle360(craft.beta + av[1]);
				// The heading vector is rebuilt only when beta changes. Z is negated, so beta π/2
				// gives vecZ −1.
				craft.vecX = Math.cos(craft.beta);
				craft.vecZ = -Math.sin(craft.beta);
			}
			if(craftLongiRoll != 0){
				if(craftLongiRoll == 2){
					// Roll mode 2 keeps turning by av[2] until ganma is within 5 degrees of
					// craftFinishGanma, then snaps to it and clears the roll state. Any other
					// non-zero mode rolls freely.
					if(abs(craft.ganma - craftFinishGanma) > 0.08726646259971647){//5 degrees
						craft.ganma = corrAngle180(craft.ganma + av[2]);
					}
					else{
						craft.ganma = craftFinishGanma;
						craftGanmaV = 0.0;
						craftLongiRoll = 0;
						isCraftSpinGanma = false;
					}
				}
				else if(av[2] != 0.0) craft.ganma = corrAngle180(craft.ganma + av[2]);
				craft.Posture();
				if(craftPos < 4) craft.CenterPos();
			}
			craft.vtxPos();
			// The inside test uses nearHillCraftVtx rather than the craft center, so contact
			// begins as soon as that vertex enters the sphere.
			if(distancePP(nearHillCraftVtx.rx - hill[craftNearHl].CX,
				nearHillCraftVtx.ry - hill[craftNearHl].CY,
				nearHillCraftVtx.rz - hill[craftNearHl].CZ) <
				hill[craftNearHl].motherR){//Inside nearHill
				craftPos = 1;
				if(isSmokeScreen) isSSStop = true;
				if(!craft.isReverse){//When not moving over back
					Vertex p1 = craft.vertices[165];
					Vertex p2 = craft.vertices[189];
					Vertex p3 = craft.vertices[251];
					double tp1 = 0.0;
					double tp2 = 0.0;
					double tp3 = 0.0;
					int tops = 0;
					if(polyAllHl[craftNearHl].contains(p1.rx,p1.rz)){
						tp1 = Math.sqrt(hill[craftNearHl].motherR * hill[craftNearHl].motherR -
							(p1.rx - hill[craftNearHl].CX) * (p1.rx - hill[craftNearHl].CX) -
							(p1.rz - hill[craftNearHl].CZ) * (p1.rz - hill[craftNearHl].CZ)) +
							hill[craftNearHl].CY;
						tops++;
					}
					if(polyAllHl[craftNearHl].contains(p2.rx,p2.rz)){
						tp2 = Math.sqrt(hill[craftNearHl].motherR * hill[craftNearHl].motherR -
							(p2.rx - hill[craftNearHl].CX) * (p2.rx - hill[craftNearHl].CX) -
							(p2.rz - hill[craftNearHl].CZ) * (p2.rz - hill[craftNearHl].CZ)) +
							hill[craftNearHl].CY;
						tops++;
					}
					if(polyAllHl[craftNearHl].contains(p3.rx,p3.rz)){
						tp3 = Math.sqrt(hill[craftNearHl].motherR * hill[craftNearHl].motherR -
							(p3.rx - hill[craftNearHl].CX) * (p3.rx - hill[craftNearHl].CX) -
							(p3.rz - hill[craftNearHl].CZ) * (p3.rz - hill[craftNearHl].CZ)) +
							hill[craftNearHl].CY;
						tops++;
					}
					// Posture is fitted to the plane through three sample vertices lifted onto the
					// sphere. It is skipped while spinning so that the spin is not overwritten.
					if(tops > 0 && !isCraftSpinning){//Set posture; position correction later
						double ax = p1.rx - p3.rx;
						double ay = tp1 - tp3;
						double az = p1.rz - p3.rz;
						double bx = p2.rx - p3.rx;
						double by = tp2 - tp3;
						double bz = p2.rz - p3.rz;
						double na = az * by - ay * bz;
						double nb = ax * bz - az * bx;
						double nc = ay * bx - ax * by;//cross product axb
						double dis = distancePP(na,nb,nc);
						na /= dis;
						nb /= dis;
						nc /= dis;//Normal elements
						// When the normal points straight up or down its horizontal part is zero,
						// so no heading can be taken from it and it is fixed at 0.
						double bt = abs(nb) == 1.0 ? 0.0:
							aCos(-na,distancePP(na,0.0,nc),-nc);
						// Math.acos gives 0..π, so gn is the tilt of the normal away from +Y.
						double gn = Math.acos(nb);//0-Pi
						craft.angleBase(bt,gn,na,nb,nc);
						craft.vtxPos();
					}
				}
				// The hill is treated as the upper half of a sphere, with surface height CY +
				// sqrt(R² − dx² − dz²). With motherR 500 and the vertex 300 off the center
				// horizontally, the surface is 400 above CY, and CY is shifted so that vertex sits
				// exactly on it.
				double y = Math.sqrt(hill[craftNearHl].motherR * hill[craftNearHl].motherR -
					(nearHillCraftVtx.rx - hill[craftNearHl].CX) * (nearHillCraftVtx.rx - hill[craftNearHl].CX) -
					(nearHillCraftVtx.rz - hill[craftNearHl].CZ) * (nearHillCraftVtx.rz - hill[craftNearHl].CZ)) +
					hill[craftNearHl].CY;
				craft.CY -= (nearHillCraftVtx.ry - y);//Nearest Vtx on landing hill
				craft.vtxPos();

				// A touching vertex whose vtxBelongTo is not 6 means a crash. Sparks and sound
				// fire only when lowestVtxNo differs from the last recorded one, so sliding on one
				// vertex does not repeat them every sub-step.
				if(craft.vtxBelongTo[nearCraftVtxNo] != 6){//When body rubs the ground
					if(craft.lowestVtxNo != preCraftLowestVtxNo){
						preCraftLowestVtxNo = craft.lowestVtxNo;
						onHillAdd(nearHillCraftVtx.rx,nearHillCraftVtx.ry,nearHillCraftVtx.rz);
						double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
							nearHillCraftVtx.rx,nearHillCraftVtx.ry,nearHillCraftVtx.rz,craft.maxR);
						onCraftAdd(cp[0],cp[1],cp[2]);
						if(isSound){
							if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
								craft.CZ - Projector.eyeZ) < 2000.0) sndCraftGrnd.play();
						}
					}
					double sx = craft.mdlX[nearCraftVtxNo];
					double sz = -craft.mdlZ[nearCraftVtxNo];
					if(craft.isReverse){
						sx *= -1.0;
						sz *= -1.0;
					}
					// When startSpin returns true, the craft is thrown along the line from the
					// hill center through its own center at craftVel, but never below 10. At
					// craftVel 4 the throw speed is 10.
					if(startSpin(sx,sz)){
						double tx = craft.CX - hill[craftNearHl].CX;
						double ty = craft.CY - hill[craftNearHl].CY;
						double tz = craft.CZ - hill[craftNearHl].CZ;
						double mp = distancePP(tx,ty,tz);
						double v = (craftVel > 10.0 ? craftVel:10.0);
						craftVX = tx / mp * v;
						craftVY = ty / mp * v;
						craftVZ = tz / mp * v;
					}
					// These four assignments make up the accident state shared by every crash
					// branch: control off, fall clock at zero, and the current vertical velocity
					// kept as the start of the fall.
					isCraftCtrl = false;
					craftTime = 0.0;
					craftVY0 = craftVY;
					isAccident = true;
					return;
				}
			}

			// Rocks are checked with a footprint and height test first, then each of the 109 craft
			// edges against each ball element. An edge hits when it passes within 10 of an element
			// center and the foot of the perpendicular lies between its end points in X.
			for(int i = 0;i < rocks;i++){//Rocks
				if(polyRockCraft[i].contains(craft.CX,craft.CZ) && craft.lowestVtx.ry < rock[i].height[rock[i].type]){

					for(int l = 0;l < 109;l++){
						craft.lines[l].setLineDirection();
						double[] mv = new double[]{craft.lines[l].dx,craft.lines[l].dy,craft.lines[l].dz};//Moving frt,back vtx
						double p0x = craft.lines[l].v[0].rx;//Moving frt vtx
						double p0y = craft.lines[l].v[0].ry;
						double p0z = craft.lines[l].v[0].rz;
						double p1x = craft.lines[l].v[1].rx;//Moving back vtx
						double p1y = craft.lines[l].v[1].ry;
						double p1z = craft.lines[l].v[1].rz;
						for(int j = 0;j < rock[i].elems[rock[i].type];j++){
							if(distanceLP(mv,p0x,p0y,p0z,rock[i].elemCX[j],rock[i].elemCY[j],rock[i].elemCZ[j]) < 10.0){
								// t projects the element center onto the edge line p0 + t·mv,
								// giving the closest point on that line.
								double t = ((rock[i].elemCX[j] - p0x) * mv[0] +
									(rock[i].elemCY[j] - p0y) * mv[1] +
									(rock[i].elemCZ[j] - p0z) * mv[2]) /
									(mv[0] * mv[0] + mv[1] * mv[1] + mv[2] * mv[2]);
								double px = mv[0] * t + p0x;
								double py = mv[1] * t + p0y;
								double pz = mv[2] * t + p0z;
								if((px - p0x) * (px - p1x) <= 0.0){
									// isRockBump makes one contact count once. While it is set,
									// further hits on this rock end the step with no effect. It
									// clears when an edge passes near an element but outside its
									// end points.
									if(isRockBump[i]) return;
									else isRockBump[i] = true;
									// Rebound speed is half the current speed plus 1, so even a
									// craft at rest is pushed off: craftVel 20 gives 11 and
									// craftVel 0 gives 1.
									double v = abs(craftVel) / 2.0 + 1.0;

									if(craft.lineBelongTo[l] == 3){
										// Edges in groups 3 and 4 add yaw spin of opposite sign,
										// scaled by speed. Rocks divide by 60 where the other
										// obstacles divide by 160, so at craftVel 60 craftBetaV is
										// about 0.52 here against about 0.20 elsewhere.
										craftBetaV = 30 * Math.PI / 180.0 * craftVel / 60.0;
										isCraftSpinBeta = true;
									}
									else if(craft.lineBelongTo[l] == 4){
										craftBetaV = -30 * Math.PI / 180.0 * craftVel / 60.0;
										isCraftSpinBeta = true;
									}
									startSpin(px - craft.CX,pz - craft.CZ);
									double mp = distancePP(rock[i].elemCX[j] - px,rock[i].elemCY[j] - py,rock[i].elemCZ[j] - pz);
									double tx = (px - rock[i].elemCX[j]) / mp;
									double ty = (py - rock[i].elemCY[j]) / mp;
									double tz = (pz - rock[i].elemCZ[j]) / mp;//Elem->px,py,pz normal
									// The push distance equals the 10-unit hit radius, along the
									// direction from the element center to the contact point.
									craft.CX += tx * 10.0;
									craft.CY += ty * 10.0;
									craft.CZ += tz * 10.0;//Move craft out of ball surface
									craftVX = tx * v;
									craftVY = ty * v;
									craftVZ = tz * v;
									isCraftCtrl = false;
									craftTime = 0.0;
									craftVY0 = craftVY;
									isAccident = true;

									double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
										px,py,pz,craft.maxR);
									onCraftAdd(cp[0],cp[1],cp[2]);
									if(isSound){
										if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
											craft.CZ - Projector.eyeZ) < 2000.0) sndCraftBox.play();
									}
									cut = 1;
									break;
								}
								isRockBump[i] = false;
							}
						}
						// The break above only leaves the element loop; this leaves the whole
						// step.
						if(cut == 1) return;
					}
				}
			}
			for(int i = 0;i < pylons;i++){
				if(!isPylonCut[i]){
					// Skips cut pylons and any pylon more than 80 plus the craft radius away
					// horizontally. 625 is the same height limit the gate tests below use.
					if(distancePP((double)pylon[i].CX - craft.CX,0.0,(double)pylon[i].CZ - craft.CZ) < 80 + craft.maxR &&		craft.lowestVtx.ry < 625.0){
						for(int l = 0;l < 109;l++){
							craft.lines[l].setLineDirection();
							double[] mv = new double[]{craft.lines[l].dx,craft.lines[l].dy,craft.lines[l].dz};//Moving frt,back vtx
							double p0x = craft.lines[l].v[0].rx;//Moving frt vtx
							double p0y = craft.lines[l].v[0].ry;
							double p0z = craft.lines[l].v[0].rz;
							double p1x = craft.lines[l].v[1].rx;//Moving back vtx
							double p1y = craft.lines[l].v[1].ry;
							double p1z = craft.lines[l].v[1].rz;
							for(int j = 0;j < pylon[i].Fs;j++){
								Face f = pylon[i].faces[j];
								// Where the edge line meets the face plane: t = n·(center − p0) /
								// n·mv.
								double t = (f.nx * (pylon[i].faceCenter[j][0] - p0x) +
									f.ny * (pylon[i].faceCenter[j][1] - p0y) +
									f.nz * (pylon[i].faceCenter[j][2] - p0z)) /
									(f.nx * mv[0] + f.ny * mv[1] + f.nz * mv[2]);
								double px = mv[0] * t + p0x;
								double py = mv[1] * t + p0y;
								double pz = mv[2] * t + p0z;
								// on is not positive when the craft center lies on the side of the
								// face plane its normal points to, and only those faces can be
								// hit. Because the test is written as !(on > 0.0), a NaN also
								// passes.
								double on = (pylon[i].faceCenter[j][0] - craft.CX)
									* f.nx + (pylon[i].faceCenter[j][1] - craft.CY)
									* f.ny + (pylon[i].faceCenter[j][2] - craft.CZ)
									* f.nz;
								if(!(on > 0.0)){
									// The crossing must lie inside the edge's bounding box on all
									// three axes, which puts it on the segment itself.
									if((px - p0x) * (px - p1x) <= 0.0	&& (py - p0y) * (py - p1y) <= 0.0 &&
										(pz - p0z) * (pz - p1z) <= 0.0){
										int[] px0 = new int[f.vn];
										int[] py0 = new int[f.vn];
										int[] pz0 = new int[f.vn];
										for(int k = 0;k < f.vn;k++){
											px0[k] = (int)f.v[k].rx;
											py0[k] = (int)f.v[k].ry;
											pz0[k] = (int)f.v[k].rz;
										}
										// Face vertices are truncated to int for java.awt.Polygon.
										// The Y-Z projection is tried when the X-Y one misses,
										// which covers faces seen edge-on in X-Y.
										Polygon pxy = new Polygon(px0,py0,f.vn);//X-Y surface
										Polygon pyz = new Polygon(py0,pz0,f.vn);//Y-Z surface
										boolean contain = pxy.contains(px,py);
										if(!contain) contain = pyz.contains(py,pz);
										if(contain){
											double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
												px,py,pz,craft.maxR);
											onCraftAdd(cp[0],cp[1],cp[2]);
											pylonCutY[i] = py;

											// A cut pylon is rebuilt at the crossing height, and
											// its start index and shadow are refreshed before
											// isPylonCut is set. pylonVBeta is the horizontal
											// direction from the craft to the pylon.
											pylon[i] = new Pylon(i,pylonCol(i),isIncline[i],pylon[i].CX,
												pylon[i].CZ,pylonBeta[i],pylonCutY[i]);
											setStartIndex();
											setPylonShadow(i);
											isPylonCut[i] = true;
											pylonVBeta[i] = aCos(pylon[i].CX - craft.CX,
												distancePP((double)pylon[i].CX - craft.CX,0.0,
												(double)pylon[i].CZ - craft.CZ),
												(double)pylon[i].CZ - craft.CZ);
											plnVY0[i] = 0.0;
											plnTime[i] = 0;
											plnVel[i] = abs(craftVel) / 2.0 + 1.0;
											// The initial ganma rate for the cut pylon is π/45, or
											// 4 degrees.
											plnGanmaV[i] = Math.PI / 45;
											if(isSound){
												if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
													craft.CZ - Projector.eyeZ) < 2000.0) sndPylonCut.play();
											}
											// Each cut pylon adds 1000 to addTime, while the gate
											// penalties below subtract from it.
											addTime += 1000;
											cut = 1;
											break;
										}
									}
								}
							}
							if(cut == 1) break;
						}
						if(cut == 1) return;
					}
				}
			}
			// While the craft rests on a building (craftPos 2), walls and roofs are not tested.
			// Instead it drops to craftPos 4 once its lowest vertex leaves that roof's outline.
			// craftOnBldgNo is set together with craftPos 2, so the index is valid there.
			if(craftPos != 2){//Buildings
				for(int b = 0;b < bldgs;b++){
					if(polyBldgCraft[b].contains(craft.CX,craft.CZ) && craft.lowestVtx.ry < (double)bldg[b].height){
						for(int l = 0;l < 109;l++){
							craft.lines[l].setLineDirection();
							double[] mv = new double[]{craft.lines[l].dx,craft.lines[l].dy,craft.lines[l].dz};//Moving frt,back vtx
							double p0x = craft.lines[l].v[0].rx;//Moving frt vtx
							double p0y = craft.lines[l].v[0].ry;
							double p0z = craft.lines[l].v[0].rz;
							double p1x = craft.lines[l].v[1].rx;//Moving back vtx
							double p1y = craft.lines[l].v[1].ry;
							double p1z = craft.lines[l].v[1].rz;
							// Each building has five faces: index 4 is the roof and the rest are
							// walls. A roof hit only needs the crossing to lie in the edge's Y
							// range and inside the roof outline.
							for(int j = 0;j < 5;j++){
								Face f = bldg[b].mFaces[j];
								double t = (f.nx * (bldg[b].mFaceCenter[j][0] - p0x) +
									f.ny * (bldg[b].mFaceCenter[j][1] - p0y) + f.nz *
									(bldg[b].mFaceCenter[j][2] - p0z)) /
									(f.nx * mv[0] + f.ny * mv[1] + f.nz * mv[2]);//Line parameter at the face plane
								double px = mv[0] * t + p0x;
								double py = mv[1] * t + p0y;
								double pz = mv[2] * t + p0z;
								double on = (bldg[b].mFaceCenter[j][0] - craft.CX) * f.nx +
									(bldg[b].mFaceCenter[j][1] - craft.CY) * f.ny +
									(bldg[b].mFaceCenter[j][2] - craft.CZ) * f.nz;
								if(!(on > 0.0)){
									if(j == 5 - 1){//Top face
										if((py - p0y) * (py - p1y) <= 0.0 && polyBldg[b].contains(px,pz)){
											double v = abs(craftVel) / 2.0 + 1.0;

											if(craft.lineBelongTo[l] == 3){
												craftBetaV = 30 * Math.PI / 180.0 * craftVel / 160.0;
												isCraftSpinBeta = true;
											}
											else if(craft.lineBelongTo[l] == 4){
												craftBetaV = -30 * Math.PI / 180.0 * craftVel / 160.0;
												isCraftSpinBeta = true;
											}
											else if(craft.lineBelongTo[l] == 6 ||
												craft.lineBelongTo[l] == 5){
												craft.alpha = 0.0;
												craft.ganma = 0.0;
												craft.Posture();
												craft.CY -= (craft.lowestVtx.ry - (double)bldg[b].height);//Craft sinks on bldg
												craft.vtxPos();
												if(craftPos != 2){//When craft is first on the bldg
													craftPos = 2;
													craftOnBldgNo = b;
													isCraftDust = true;
													craftDustCount = 0;
													craftDustBlur = 0.4;
													// Dust starts a quarter of the speed behind vertices
													// 68 and 80 along the heading: vecX 1 and craftVel
													// 40 put it 10 units back.
													double dx = craft.vecX * craftVel / 4.0;
													double dz = craft.vecZ * craftVel / 4.0;
													craftDustLX[0] = craft.vertices[68].rx - dx;
													craftDustLY[0] = craft.vertices[68].ry;
													craftDustLZ[0] = craft.vertices[68].rz - dz;
													craftDustRX[0] = craft.vertices[80].rx - dx;
													craftDustRY[0] = craft.vertices[80].ry;
													craftDustRZ[0] = craft.vertices[80].rz - dz;
												}
												return;
											}
											// Any other edge group hitting the roof is a crash.
											startSpin(px - craft.CX,pz - craft.CZ);
											craftOnBldgNo = b;

											isAccident = true;
											isCraftCtrl = false;
											craftVY0 = craftVY;
											craftTime = 0.0;
											onBldgAdd(px,py,pz);
											double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
												px,py,pz,craft.maxR);
											onCraftAdd(cp[0],cp[1],cp[2]);
											if(isSound){
												if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
													craft.CZ - Projector.eyeZ) < 2000.0) sndCraftBox.play();
											}
											cut = 1;
											break;
										}
									}
									else if((px - p0x) * (px - p1x) <= 0.0 &&
										(pz - p0z) * (pz - p1z) <= 0.0){
										int[] px0 = new int[f.vn];
										int[] py0 = new int[f.vn];
										int[] pz0 = new int[f.vn];
										for(int k = 0;k < f.vn;k++){
											px0[k] = (int)f.v[k].rx;
											py0[k] = (int)f.v[k].ry;
											pz0[k] = (int)f.v[k].rz;
										}
										Polygon pxy = new Polygon(px0,py0,f.vn);//X-Y surface
										Polygon pyz = new Polygon(py0,pz0,f.vn);//Y-Z surface
										boolean contain = pxy.contains(px,py);
										if(!contain) contain = pyz.contains(py,pz);
										if(contain){
											double v = abs(craftVel) / 2.0 + 1.0;

											if(craft.lineBelongTo[l] == 3){
												craftBetaV = 30 * Math.PI / 180.0 * craftVel / 160.0;
												isCraftSpinBeta = true;
											}
											else if(craft.lineBelongTo[l] == 4){
												craftBetaV = -30 * Math.PI / 180.0 * craftVel / 160.0;
												isCraftSpinBeta = true;
											}
											startSpin(px - craft.CX,pz - craft.CZ);
											// Pushes the craft out along the wall normal in steps
											// of v until its center leaves the footprint or its
											// lowest vertex clears the roof. vtxPos runs on each
											// pass so that lowestVtx stays current for the test.
											while(polyBldgCraft[b].contains(craft.CX,
												craft.CZ) && craft.lowestVtx.ry < (double)bldg[b].height){//Move craft outside buildings
												craft.CX += v * f.nx;
												craft.CY += v * f.ny;
												craft.CZ += v * f.nz;
												craft.vtxPos();
											}
											isCraftCtrl = false;
											craftVY0 = craftVY;
											craftTime = 0.0;

											isAccident = true;
											onBldgAdd(px,py,pz);
											double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
												px,py,pz,craft.maxR);
											onCraftAdd(cp[0],cp[1],cp[2]);
											if(isSound){
												if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
													craft.CZ - Projector.eyeZ) < 2000.0) sndCraftBox.play();
											}
											cut = 1;
											break;
										}
									}
								}
							}
						}
						if(cut == 1) return;
					}
				}
			}
			else{
				if(!polyBldg[craftOnBldgNo].contains(craft.lowestVtx.rx,craft.lowestVtx.rz)){
					craftPos = 4;
					craftOnBldgNo = -1;
				}
			}
			// The box follows the same scheme as buildings but with six faces, index 4 being the
			// top. craftPos 3 marks resting on the box.
			if(craftPos != 3){//Box
				if(polyBoxCraft.contains(craft.CX,craft.CZ) && craft.lowestVtx.ry < box.boxH){
					for(int l = 0;l < 109;l++){
						craft.lines[l].setLineDirection();
						double[] mv = new double[]{craft.lines[l].dx,craft.lines[l].dy,craft.lines[l].dz};//Moving frt,back vtx
						double p0x = craft.lines[l].v[0].rx;//Moving frt vtx
						double p0y = craft.lines[l].v[0].ry;
						double p0z = craft.lines[l].v[0].rz;
						double p1x = craft.lines[l].v[1].rx;//Moving back vtx
						double p1y = craft.lines[l].v[1].ry;
						double p1z = craft.lines[l].v[1].rz;
						for(int j = 0;j < 6;j++){
							Face f = box.mFaces[j];
							double on = (box.mFaceCenter[j][0] - craft.CX) * f.nx +
								(box.mFaceCenter[j][1] - craft.CY) * f.ny +
								(box.mFaceCenter[j][2] - craft.CZ) * f.nz;
							if(!(on > 0.0)){
								double t = (f.nx * (box.mFaceCenter[j][0] - p0x) +
									f.ny * (box.mFaceCenter[j][1] - p0y) + f.nz *
									(box.mFaceCenter[j][2] - p0z)) /
									(f.nx * mv[0] + f.ny * mv[1] + f.nz * mv[2]);//Line parameter at the face plane
								double px = mv[0] * t + p0x;
								double py = mv[1] * t + p0y;
								double pz = mv[2] * t + p0z;
								if(j == 4){//Top face
									if((py - p0y) * (py - p1y) <= 0.0 && polyBox.contains(px,pz)){
										double v = abs(craftVel) / 2.0 + 1.0;

										if(craft.lineBelongTo[l] == 3){
											// Hits on the box top spin the craft twice as fast as
											// wall hits, using a 60-degree scale against 30.
											craftBetaV = 60 * Math.PI / 180.0 * craftVel / 160.0;
											isCraftSpinBeta = true;
										}
										else if(craft.lineBelongTo[l] == 4){
											craftBetaV = -60 * Math.PI / 180.0 * craftVel / 160.0;
											isCraftSpinBeta = true;
										}
										else if(craft.lineBelongTo[l] == 6 ||
											craft.lineBelongTo[l] == 5){
											craft.alpha = 0.0;
											craft.ganma = 0.0;
											craft.Posture();
											craft.CY -= (craft.lowestVtx.ry - (double)box.boxH);//Craft sinks on box
											craft.vtxPos();
											if(craftPos != 3){//When craft is first on the box
												craftPos = 3;
												isCraftDust = true;
												craftDustCount = 0;
												craftDustBlur = 0.4;
												double dx = craft.vecX * craftVel / 4.0;
												double dz = craft.vecZ * craftVel / 4.0;
												craftDustLX[0] = craft.vertices[68].rx - dx;
												craftDustLY[0] = craft.vertices[68].ry;
												craftDustLZ[0] = craft.vertices[68].rz - dz;
												craftDustRX[0] = craft.vertices[80].rx - dx;
												craftDustRY[0] = craft.vertices[80].ry;
												craftDustRZ[0] = craft.vertices[80].rz - dz;
											}
											return;
										}
										startSpin(px - craft.CX,pz - craft.CZ);
										isAccident = true;
										craftVY0 = craftVY;
										craftTime = 0.0;
										isCraftCtrl = false;
										// As on hills, top crashes add sparks only when the lowest
										// vertex changes.
										if(craft.lowestVtxNo != preCraftLowestVtxNo){//The craftlowestVtx ground touch
											preCraftLowestVtxNo = craft.lowestVtxNo;
											onBoxAdd(px,py,pz);
											double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
												px,py,pz,craft.maxR);
											onCraftAdd(cp[0],cp[1],cp[2]);
										}
										if(isSound){
											if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
												craft.CZ - Projector.eyeZ) < 2000.0) sndCraftBox.play();
										}
										cut = 1;
										break;
									}
								}
								else if((px - p0x) * (px - p1x) <= 0.0 &&
									(pz - p0z) * (pz - p1z) <= 0.0){
									int[] px0 = new int[f.vn];
									int[] py0 = new int[f.vn];
									int[] pz0 = new int[f.vn];
									for(int k = 0;k < f.vn;k++){
										px0[k] = (int)f.v[k].rx;
										py0[k] = (int)f.v[k].ry;
										pz0[k] = (int)f.v[k].rz;
									}
									Polygon pxy = new Polygon(px0,py0,f.vn);//X-Y surface
									Polygon pyz = new Polygon(py0,pz0,f.vn);//Y-Z surface
									boolean contain = pxy.contains(px,py);
									if(!contain) contain = pyz.contains(py,pz);
									if(contain){
										double v = abs(craftVel) / 2.0 + 1.0;

										if(craft.lineBelongTo[l] == 3){
											craftBetaV = 30 * Math.PI / 180.0 * craftVel / 160.0;
											isCraftSpinBeta = true;
										}
										else if(craft.lineBelongTo[l] == 4){
											craftBetaV = -30 * Math.PI / 180.0 * craftVel / 160.0;
											isCraftSpinBeta = true;
										}
										startSpin(px - craft.CX,pz - craft.CZ);
										while(polyBoxCraft.contains(craft.CX,
											craft.CZ) && craft.lowestVtx.ry < box.boxH){
											craft.CX += v * f.nx;//Move craft outside the box
											craft.CY += v * f.ny;
											craft.CZ += v * f.nz;
											craft.vtxPos();
										}
										isAccident = true;
										craftVY0 = craftVY;
										craftTime = 0.0;
										isCraftCtrl = false;
										onBoxAdd(px,py,pz);
										double[] cp = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
											px,py,pz,craft.maxR);
										onCraftAdd(cp[0],cp[1],cp[2]);
										if(isSound){
											if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
												craft.CZ - Projector.eyeZ) < 2000.0) sndCraftBox.play();
										}
										cut = 1;
										break;
									}
								}
							}
						}
					}
					if(cut == 1) return;
				}
			}
			else{
				// Leaving the outline of the box top frees the craft again (craftPos 4).
				if(!polyBox.contains(craft.lowestVtx.rx,craft.lowestVtx.rz))
					craftPos = 4;
			}
			if(cut == 1) break;
			// The ship test first checks a sphere of 520 plus the craft radius around the ship
			// center, then each edge against the 9 ship elements, each with its own radius. The
			// segment test here is strict, unlike the one for rocks.
			if(distancePP(ship.CX - craft.CX,ship.CY - craft.CY,ship.CZ - craft.CZ) < 520 + craft.maxR){
				for(int l = 0;l < 109;l++){
					craft.lines[l].setLineDirection();
					double[] mv = new double[]{craft.lines[l].dx,craft.lines[l].dy,craft.lines[l].dz};//Moving frt,back vtx
					double p0x = craft.lines[l].v[0].rx;//Moving frt vtx
					double p0y = craft.lines[l].v[0].ry;
					double p0z = craft.lines[l].v[0].rz;
					double p1x = craft.lines[l].v[1].rx;//Moving back vtx
					double p1y = craft.lines[l].v[1].ry;
					double p1z = craft.lines[l].v[1].rz;
					for(int i = 0;i < 9;i++){
						if(distanceLP(mv,p0x,p0y,p0z,
							ship.elemCX[i],ship.elemCY[i],ship.elemCZ[i]) < ship.elemR[i]){
							double t = ((ship.elemCX[i] - p0x) * mv[0] +
								(ship.elemCY[i] - p0y) * mv[1] +
								(ship.elemCZ[i] - p0z) * mv[2]) /
								(mv[0] * mv[0] + mv[1] * mv[1] + mv[2] * mv[2]);
							double px = mv[0] * t + p0x;
							double py = mv[1] * t + p0y;
							double pz = mv[2] * t + p0z;
							if((px - p0x) * (px - p1x) < 0){//Craft collides
								double v = abs(craftVel) / 2.0 + 1.0;
								if(craft.lineBelongTo[l] == 3){
									craftBetaV = 30 * Math.PI / 180.0 * craftVel / 160.0;
									isCraftSpinBeta = true;
								}
								else if(craft.lineBelongTo[l] == 4){
									craftBetaV = -30 * Math.PI / 180.0 * craftVel / 160.0;
									isCraftSpinBeta = true;
								}
								startSpin(px - craft.CX,pz - craft.CZ);
								double mp = distancePP(ship.elemCX[i] - px,ship.elemCY[i] - py,ship.elemCZ[i] - pz);
								double tx = (px - ship.elemCX[i]) / mp;
								double ty = (py - ship.elemCY[i]) / mp;
								double tz = (pz - ship.elemCZ[i]) / mp;//Elem->px,py,pz normal
								// Craft and ship are each moved elemR in opposite directions, so
								// the gap between them grows by twice elemR.
								craft.CX += tx * ship.elemR[i];
								craft.CY += ty * ship.elemR[i];
								craft.CZ += tz * ship.elemR[i];//Move craft out of ball surface
								craft.vtxPos();
								ship.CX -= tx * ship.elemR[i];
								ship.CY -= ty * ship.elemR[i];
								ship.CZ -= tz * ship.elemR[i];//Shift to opposite direction
								ship.vtxPos();
								craftVX = tx * v;
								craftVY = ty * v;
								craftVZ = tz * v;
								isCraftCtrl = false;
								craftVY0 = craftVY;
								craftTime = 0.0;
								isAccident = true;

								// Setting isShipAlive to false and shipTime to 0 starts the ship's
								// fall from shipVY.
								isShipAlive = false;
								shipVY0 = shipVY;
								shipTime = 0;
								double[] cp = getExplMdlPos(ship.xyFace,ship.yzFace,ship.zxFace,
									px,py,pz,520.0);
								onShipAdd(cp[0],cp[1],cp[2]);
								// Spin rates come from the contact point in ship model
								// coordinates. Each axis gains the distance in the other two axes
								// times v, divided by 1000 for roll and 4000 for pitch and yaw,
								// then clamped to ±π/6. cp = (0, 300, 400) with v 11 gives 5.5 for
								// roll, clamped to about 0.52. The sign follows the product of
								// those two coordinates.
								if(cp[1] * cp[2] > 0.0){
									shipAlphaV +=
										distancePP(0.0,cp[1],cp[2]) * v / 1000.0;//Long axis(Roll)
									if(shipAlphaV > Math.PI / 6.0)
										shipAlphaV = Math.PI / 6.0;
								}
								else{
									shipAlphaV -=
										distancePP(0.0,cp[1],cp[2]) * v / 1000.0;//Long axis(Roll)
									if(shipAlphaV < -Math.PI / 6.0)
										shipAlphaV = -Math.PI / 6.0;
								}
								if(cp[0] * cp[2] > 0.0){
									shipBetaV +=
										distancePP(cp[0],0.0,cp[2]) * v / 4000.0;//Pitching
									if(shipBetaV > Math.PI / 6)
										shipBetaV = Math.PI / 6;
								}
								else{
									shipBetaV -=
										distancePP(cp[0],0.0,cp[2]) * v / 4000.0;//Pitching
									if(shipBetaV < -Math.PI / 6)
										shipBetaV = -Math.PI / 6;
								}
								if(cp[0] * cp[1] > 0.0){
									shipGanmaV -=
										distancePP(cp[0],cp[1],0.0) * v / 4000.0;//Latitude
									if(shipGanmaV < -Math.PI / 6)
										shipGanmaV = -Math.PI / 6;
								}
								else{
									shipGanmaV +=
										distancePP(cp[0],cp[1],0.0) * v / 4000.0;//Latitude
									if(shipGanmaV > Math.PI / 6)
										shipGanmaV = Math.PI / 6;
								}
								getShipEnergy();
								double[] cp1 = getExplMdlPos(craft.xyFace,craft.yzFace,craft.zxFace,
									px,py,pz,craft.maxR);
								onCraftAdd(cp1[0],cp1[1],cp1[2]);
								if(isSound){
									if(distancePP(craft.CX - Projector.eyeX,craft.CY - Projector.eyeY,
										craft.CZ - Projector.eyeZ) < 2000.0) sndCraftShip.play();
								}
								return;
							}
						}
					}
				}
			}
		}
		// The smoke screen starts once, until cleared, when speed exceeds 40 while the craft is
		// free. Landing on a hill sets isSSStop.
		if(craftVel > 40.0 && craftPos == 4 && !isSmokeScreen){
			isSmokeScreen = true;
			isSSStop = false;
			onCrSSTimes = 0;
		}
		// Gates count only while the craft center is below 625. Each branch fires when the craft
		// is within craftVel of the gate line and heading the matching way, so with craftVel zero
		// or negative no gate can fire.
		if(craft.CY  < 625.0){
			if(craft.beta > Math.PI / 2.0 && craft.beta < 3.0 * Math.PI / 2){//Back to front; pylons0-6
				if(abs(pylon[0].CX - craft.CX) < craftVel){//pylon0,1
					if(craft.CZ > pylon[0].CZ &&
						craft.CZ < pylon[1].CZ){
						// passCount runs from 0 to 19 with nine gates per lap. Gate 0/1 is
						// therefore met at 0, 9 and 18, and 19 is the finish.
						if(passCount == 0 || passCount == 9 || passCount == 18){
							passCount++;
							// Gate pylons are rebuilt after passCount changes, so pylonCol is
							// called again. Cut pylons keep their cut height.
							if(isPylonCut[0])
								pylon[0] = new Pylon(0,pylonCol(0),isIncline[0],pylon[0].CX,pylon[0].CZ,
									pylonBeta[0],pylonCutY[0]);
							else
								pylon[0] = new Pylon(0,pylonCol(0),isIncline[0],pylon[0].CX,
									pylon[0].CZ,pylonBeta[0]);
							if(isPylonCut[1])
								pylon[1] = new Pylon(1,pylonCol(1),isIncline[1],pylon[1].CX,
									pylon[1].CZ,pylonBeta[1],pylonCutY[1]);
							else
								pylon[1] = new Pylon(1,pylonCol(1),isIncline[1],pylon[1].CX,
									pylon[1].CZ,pylonBeta[1]);
							pylon[2] = new Pylon(2,pylonCol(2),isIncline[2],pylon[2].CX,
								pylon[2].CZ,pylonBeta[2]);
							// The timer starts on the first gate. The finish records the end time
							// and plays no counter sound.
							if(passCount == 1) gameStartTime=System.currentTimeMillis();//Initialize
							if(passCount == 19){
								gameFinishTime=System.currentTimeMillis();
								isGoal = true;
							}
							else if(isSound) sndCounter.play();
						}
					}
				}
				else{//Over pylon2
					if(abs(pylon[2].CX - craft.CX) < craftVel){//pylon2,3
						if(craft.CZ < pylon[2].CZ){
							if(passCount == 1 || passCount == 10){
								passCount++;
								if(isSound) sndCounter.play();
								if(isPylonCut[2])
									pylon[2] = new Pylon(2,pylonCol(2),isIncline[2],pylon[2].CX,
										pylon[2].CZ,pylonBeta[2],pylonCutY[2]);
								else
									pylon[2] = new Pylon(2,pylonCol(2),isIncline[2],pylon[2].CX,
										pylon[2].CZ,pylonBeta[2]);
								pylon[3] = new Pylon(3,pylonCol(3),isIncline[3],pylon[3].CX,
									pylon[3].CZ,pylonBeta[3]);
								// Gates 2/3, 3/4 and 4 take 1000 off addTime when alpha goes
								// beyond π/4 in the direction tested for that gate.
								if(craft.alpha < -Math.PI / 4.0) addTime -= 1000;
							}
						}
					}
					else{//Over pylon3
						if(abs(pylon[3].CX - craft.CX) < craftVel){//pylon3,4
							if(craft.CZ > pylon[3].CZ){
								if(passCount == 2 || passCount == 11){
									passCount++;
									if(isSound) sndCounter.play();
									if(isPylonCut[3])
										pylon[3] = new Pylon(3,pylonCol(3),isIncline[3],pylon[3].CX,
											pylon[3].CZ,pylonBeta[3],pylonCutY[3]);
									else
										pylon[3] = new Pylon(3,pylonCol(3),isIncline[3],pylon[3].CX,
											pylon[3].CZ,pylonBeta[3]);
									pylon[4] = new Pylon(4,pylonCol(4),isIncline[4],pylon[4].CX,
										pylon[4].CZ,pylonBeta[4]);
									if(craft.alpha > Math.PI / 4.0) addTime -= 1000;
								}
							}
						}
						else{//Through pylon4
							if(abs(pylon[4].CX - craft.CX) < craftVel){//pylon4,5,6
								if(craft.CZ < pylon[4].CZ){
									if(passCount == 3 || passCount == 12){
										passCount++;
										if(isSound) sndCounter.play();
										if(isPylonCut[4])
											pylon[4] = new Pylon(4,pylonCol(4),isIncline[4],pylon[4].CX,
												pylon[4].CZ,pylonBeta[4],pylonCutY[4]);
										else
											pylon[4] = new Pylon(4,pylonCol(4),isIncline[4],pylon[4].CX,
												pylon[4].CZ,pylonBeta[4]);
										pylon[5] = new Pylon(5,pylonCol(5),isIncline[5],pylon[5].CX,
											pylon[5].CZ,pylonBeta[5]);
										pylon[6] = new Pylon(6,pylonCol(6),isIncline[6],pylon[6].CX,
											pylon[6].CZ,pylonBeta[6]);
										if(craft.alpha < -Math.PI / 4.0) addTime -= 1000;
									}
								}
							}
							else{//Through pylon6
								if(abs((pylon[5].CX + pylon[6].CX) / 2.0 - craft.CX) < craftVel){//pylon5,6
									if(craft.CZ > pylon[5].CZ &&
										craft.CZ < pylon[6].CZ){
										if(passCount == 4 || passCount == 13){
											passCount++;
											if(isSound) sndCounter.play();
											int p0 = 5;
											int p1 = 6;
											int p2 = 7;
											int p3 = 8;
											if(isPylonCut[p0])
												pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
													pylon[p0].CZ,pylonBeta[p0],pylonCutY[p0]);
											else
												pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
													pylon[p0].CZ,pylonBeta[p0]);
											if(isPylonCut[p1])
												pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
													pylon[p1].CZ,pylonBeta[p1],pylonCutY[p1]);
											else
												pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
													pylon[p1].CZ,pylonBeta[p1]);
											pylon[p2] = new Pylon(p2,pylonCol(p2),isIncline[p2],pylon[p2].CX,
												pylon[p2].CZ,pylonBeta[p2]);
											pylon[p3] = new Pylon(p3,pylonCol(p3),isIncline[p3],pylon[p3].CX,
												pylon[p3].CZ,pylonBeta[p3]);
										}
									}
								}
							}
						}
					}
				}
			}
			if(craft.beta < Math.PI / 2.0 || craft.beta > 3 * Math.PI / 2){//Front to back; pylons7-13
				if(abs(pylon[7].CX - craft.CX) < craftVel){//pylon7,8
					if(craft.CZ > pylon[7].CZ &&
						craft.CZ < pylon[8].CZ){
						if(passCount == 5 || passCount == 14){
							passCount++;
							if(isSound) sndCounter.play();
							int p0 = 7;
							int p1 = 8;
							int p2 = 9;
							int p3 = 10;
							if(isPylonCut[p0])
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0],pylonCutY[p0]);
							else
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0]);
							if(isPylonCut[p1])
								pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
									pylon[p1].CZ,pylonBeta[p1],pylonCutY[p1]);
							else
								pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
									pylon[p1].CZ,pylonBeta[p1]);
							pylon[p2] = new Pylon(p2,pylonCol(p2),isIncline[p2],pylon[p2].CX,
								pylon[p2].CZ,pylonBeta[p2]);
							pylon[p3] = new Pylon(p3,pylonCol(p3),isIncline[p3],pylon[p3].CX,
								pylon[p3].CZ,pylonBeta[p3]);
							// Gates 7 to 12 apply this penalty when |alpha| exceeds π/4 in either
							// direction.
							if(abs(craft.alpha) > Math.PI / 4.0) addTime -= 2000;//2s penalty
						}
					}
				}
				if(abs(pylon[9].CX - craft.CX) < craftVel){//pylon9,10
					if(craft.CZ > pylon[9].CZ &&
						craft.CZ < pylon[10].CZ){
						if(passCount == 6 || passCount == 15){
							passCount++;
							if(isSound) sndCounter.play();
							int p0 = 9;
							int p1 = 10;
							int p2 = 11;
							int p3 = 12;
							if(isPylonCut[p0])
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0],pylonCutY[p0]);
							else
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0]);
							if(isPylonCut[p1])
								pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
									pylon[p1].CZ,pylonBeta[p1],pylonCutY[p1]);
							else
								pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
									pylon[p1].CZ,pylonBeta[p1]);
							pylon[p2] = new Pylon(p2,pylonCol(p2),isIncline[p2],pylon[p2].CX,
								pylon[p2].CZ,pylonBeta[p2]);
							pylon[p3] = new Pylon(p3,pylonCol(p3),isIncline[p3],pylon[p3].CX,
								pylon[p3].CZ,pylonBeta[p3]);
							if(abs(craft.alpha) > Math.PI / 4.0) addTime -= 2000;//2s penalty
						}
					}
				}
				if(abs(pylon[11].CX - craft.CX) < craftVel){//pylon11,12
					if(craft.CZ > pylon[11].CZ &&
						craft.CZ < pylon[12].CZ){
						if(passCount == 7 || passCount == 16){
							passCount++;
							if(isSound) sndCounter.play();
							int p0 = 11;
							int p1 = 12;
							int p2 = 13;
							if(isPylonCut[p0])
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0],pylonCutY[p0]);
							else
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0]);
							if(isPylonCut[p1])
								pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
									pylon[p1].CZ,pylonBeta[p1],pylonCutY[p1]);
							else
								pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
									pylon[p1].CZ,pylonBeta[p1]);
							pylon[p2] = new Pylon(p2,pylonCol(p2),isIncline[p2],pylon[p2].CX,
								pylon[p2].CZ,pylonBeta[p2]);
							if(abs(craft.alpha) > Math.PI / 4.0) addTime -= 2000;//2s penalty
						}
					}
				}
			}
			if(craft.beta > 0.0 && craft.beta < Math.PI){//Right to left; pylon13
				if(abs(pylon[13].CZ - craft.CZ) < craftVel){//pylon13,0,1
					if(craft.CX > pylon[13].CX){
						if(passCount == 8 || passCount == 17){
							passCount++;
							if(isSound) sndCounter.play();
							int p0 = 13;
							int p1 = 0;
							int p2 = 1;
							if(isPylonCut[p0])
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0],pylonCutY[p0]);
							else
								pylon[p0] = new Pylon(p0,pylonCol(p0),isIncline[p0],pylon[p0].CX,
									pylon[p0].CZ,pylonBeta[p0]);
							pylon[p1] = new Pylon(p1,pylonCol(p1),isIncline[p1],pylon[p1].CX,
								pylon[p1].CZ,pylonBeta[p1]);
							pylon[p2] = new Pylon(p2,pylonCol(p2),isIncline[p2],pylon[p2].CX,
								pylon[p2].CZ,pylonBeta[p2]);
						}
					}
				}
			}
		}
		// Three seconds after the finish, unless gameStatus is 2, the course resets for another
		// run: counters, penalty flags, cut flags and the arrow index. Only pylons 0 and 1 are
		// rebuilt here; the others are rebuilt as their gates are passed.
		if(passCount == 19 && gameStatus != 2){//Goal
			if(System.currentTimeMillis() - gameFinishTime > 3000){//Wait for 3s
				passCount = 0;
				isRedTime14 = false;
				isRedTime5 = false;
				addTime = 0;
				for(int i = 0;i < pylons;i++){//Clear cut pylons
					isPylonCut[i] = false;
				}
				pylon[0] = new Pylon(0,pylonCol(0),isIncline[0],pylon[0].CX,pylon[0].CZ,pylonBeta[0]);
				pylon[1] = new Pylon(1,pylonCol(1),isIncline[1],pylon[1].CX,pylon[1].CZ,pylonBeta[1]);
				arCubeP = 0;
			}
		}

		// Flying upside down (ganma beyond π/2) costs 10000 once per lap, checked at passCount 5
		// and 14.
		if(craft.ganma > Math.PI / 2){
			if(passCount == 5){
				if(!isRedTime5){
					isRedTime5 = true;
					addTime -= 10000;
				}
			}
			else if(passCount == 14){
				if(!isRedTime14){
					isRedTime14 = true;
					addTime -= 10000;
				}
			}
		}
		// The 36 visible cubes show a window of the path arrays starting at cStartP, moved at most
		// one index per call so the trail slides. Before passCount 18 the window wraps after index
		// 125. At 18 it is clamped to cubeX.length − 36 so the last window stays in bounds; with
		// 170 entries that is 134.
		if(passCount < 19){
			if(passCount == 0){
				// CubeStartP and ArCubePoint are indexed by passCount and need entries 0 to 18.
				if(cStartP < CubeStartP[passCount]) cStartP++;
			}
			else if(passCount == 2 || passCount == 11){//Forward move
				// On passCount 2 and 11, the start moves while its cube has a larger X than the
				// cube at CubeStartP[1].
				if(cubeX[cStartP] > cubeX[CubeStartP[1]]) cStartP++;
				if(cStartP > 125) cStartP = 0;
			}
			else if(passCount == 18){//Stop on reaching goal
				if(cStartP < CubeStartP[passCount]) cStartP++;
				if(cStartP > cubeX.length - 36) cStartP = cubeX.length - 36;
			}
			else{
				if(cStartP < CubeStartP[passCount - 1]) cStartP++;
				else{
					// This keeps the next checkpoint plus 8 inside the window. With
					// CubeStartP[passCount] at 50, cStartP advances until it reaches 22.
					if(CubeStartP[passCount] + 8 > cStartP + 36) cStartP++;
				}
			}
			int sp = cStartP;
			for(int i = 0;i < 36;i++){
				cube[i].CX = cubeX[sp];
				cube[i].CY = cubeY[sp];
				cube[i].CZ = cubeZ[sp];
				cube[i].beta = cubeBeta[sp];
				cube[i].ganma = cubeGanma[sp];
				cube[i].vtxPos();
				sp++;
				if(passCount < 18 && sp > 125) sp = 0;//Wrap around before the goal
			}
			// The arrow rides 20 above the path cube at arCubeP, with ganma tilted a further π/18
			// (10 degrees). It steps one index per call toward ArCubePoint[passCount].
			arrow.CX = cubeX[arCubeP];
			arrow.CY = cubeY[arCubeP] + 20;
			arrow.CZ = cubeZ[arCubeP];
			arrow.beta = cubeBeta[arCubeP];
			arrow.ganma = cubeGanma[arCubeP] + Math.PI / 18;
			arrow.vtxPos();
			if(arCubeP != ArCubePoint[passCount]){//Wrap at 137
				arCubeP++;
				if(arCubeP == 137) arCubeP = 0;
				// On passCount 9 the arrow wraps at 126, the same 0..125 range the cube window
				// uses.
				if(passCount == 9 && arCubeP == 126) arCubeP = 0;
			}
		}
	}
}
