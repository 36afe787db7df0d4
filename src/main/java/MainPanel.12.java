import java.applet.AudioClip;
import java.awt.Polygon;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements Runnable, MouseListener,
					KeyListener, ActionListener, ItemListener,
					ComponentListener{

	private Craft craft=new Craft(0.25);
	private int bldgs;
	private Building[] bldg;
	private Box box;
	private Polygon polyBoxShip;
	private Hill[] hill;
	private int preShipLowestVtxNo;

	private AirShip ship;
	private double shipVel, properShipVel;
	private double shipVY, shipVY0;
	private int shipTime;
	private double shipAlphaV, shipBetaV, shipGanmaV, shipEnergy;
	private int shipGanmaDir;
	private boolean isNearShipBldg;
	private int nearShipBldg;
	private boolean isSound;
	private AudioClip sndShipBox, sndShipGrnd;
	private int shipPos;
	private boolean isShipAlive, isShipRising, isShipEnding;
	private long shipEndTime;
	private boolean isShipGo;	//敵機がクラフトへ向かう
	
	
	private void moveShip(){		//moveShip*****************************
		if (isShipRising){
			// Rises 50 per call, and all other motion waits until CY passes 4000.
			ship.CY+=50;
			if (ship.CY>4000){
				isShipRising=false;
				isShipAlive=true;
			}
			ship.vtxPos();
			return;
		}
		if (isShipAlive){
			if (shipVel>properShipVel)
				shipVel-=1;
			else if (shipVel<properShipVel)
				shipVel+=1;
			// Hover height is about 800. Below it (less a random margin) the ship climbs, gaining
			// up to 10 per call. Above 1800 it drops at 100, and above 900 at 10.
			int defY=800;
			if (ship.CY<defY-intRand(100))
				shipVY+=(shipVY<10)?1:0;
			else if (ship.CY>defY+1000)
				shipVY=-100;
			else if (ship.CY>defY+100)
				shipVY=-10;
			else
				shipVY=0;
			if (shipAlphaV!=0){
				// Roll speed decays by 4% per call down to 2°. It is held there until the roll is
				// within 5° of level, then both snap to 0.
				if (abs(shipAlphaV)>2*Math.PI/180){
					shipAlphaV*=0.96;
				}
				else {
					if (abs(shipAlphaV)<2*Math.PI/180)
						shipAlphaV=(shipAlphaV>0)?2*Math.PI/180:-2*Math.PI/180;
					if (abs(ship.alpha)<5*Math.PI/180){
						shipAlphaV=0;
						ship.alpha=0;
					}
				}
			}
			else if (ship.alpha!=0)
				shipAlphaV=(ship.alpha>0)?-2*Math.PI/180:2*Math.PI/180;
			if (shipGanmaV!=0){
				if (abs(shipGanmaV)>4*Math.PI/180)
					shipGanmaV*=0.96;
				else if (abs(ship.ganma)<5*Math.PI/180){
					ship.ganma=0;
					shipGanmaV=0;
				}
			}
			else if (ship.ganma>0)
				shipGanmaV=-2*Math.PI/180;
			else if (ship.ganma<0)
				shipGanmaV=2*Math.PI/180;
			double d=distancePP(craft.CX-ship.CX, 0, craft.CZ-ship.CZ);
			double a=corrAngle180(aCos(craft.CX-ship.CX,d,craft.CZ-ship.CZ)-ship.beta);
			// Hysteresis: chasing starts beyond 3000 and stops only when the craft is more than
			// 90° off the heading. The turn rate is a/5 inside 10°, otherwise 2° per call.
			if (d>3000) isShipGo=true;
			else if (abs(a)>90*Math.PI/180) isShipGo=false;
			if (isShipGo){
				if (a>0)
					shipBetaV=(a<10*Math.PI/180)?a/5:2*Math.PI/180;
				else if (a<0)
					shipBetaV=(a>-10*Math.PI/180)?a/5:-2*Math.PI/180;
			}
			else
				shipBetaV=0;
		}
		else if (shipPos<4){
			if (shipVel>0){
				shipVel*=0.95;
				if (shipVel<1*Math.PI/180) shipVel=0;
			}
			if (abs(shipAlphaV)>2*Math.PI/180)
				shipAlphaV*=0.96;
			else if (ship.lowestVtxNo<167)
				shipAlphaV=0;
			if (abs(shipBetaV)>0)
				shipBetaV*=0.96;
			if (abs(shipBetaV)<1*Math.PI/180) shipBetaV=0;
			
			//shipGanmaV
			if (shipEnergy>0){
				// Energy model with lever 520: se=2(e-9.8·520·|sin γ|). With e=10000 and γ=0,
				// se=20000, and sqrt(se)/520 ≈ 0.27 rad per call.
				double e=shipEnergy/1;
				double se=2*(e-9.8*520*abs(Math.sin(ship.ganma)));
				shipEnergy*=0.96;
					// A negative se means too little energy to swing further, so the swing
					// direction reverses from the sign of tan γ.
					if (se<0){
						if (abs(shipGanmaV)<3*Math.PI/180){
							shipGanmaDir=(Math.tan(ship.ganma)>0)?-1:1;
							if (abs(shipGanmaV)<1*Math.PI/180)
								shipGanmaV=1*Math.PI/180;
							shipGanmaV=shipGanmaDir*abs(shipGanmaV);
						}
					}
					else {
						double s=Math.sqrt(se);
						double gv=s/520;
						if (gv<1*Math.PI/180)
							gv=1*Math.PI/180;
						shipGanmaV=shipGanmaDir*gv;
					}
			}
			int hillIndex=getHillNearShip();		//hill
			Vertex shipVtxNearHill=getShipVtxNearHill(hillIndex);
			double d=distancePP(shipVtxNearHill.rx-hill[hillIndex].CX,
					0,shipVtxNearHill.rz-hill[hillIndex].CZ);
			// Outside footR the vertex is on flat ground. If it lifts clear there, the ship falls.
			if (d>hill[hillIndex].footR){
				if (shipGanmaV!=0&&shipEnergy<10){
					shipGanmaV*=0.96;
					if (abs(shipGanmaV)<1*Math.PI/180){
						if (abs(ship.ganma)<2*Math.PI/180){
							ship.ganma=0;
							shipGanmaV=0;
						}
						else if (abs(ship.ganma)>178*Math.PI/180){
							ship.ganma=Math.PI;
							shipGanmaV=0;
						}
						else
							shipGanmaV=(shipGanmaV>0)?1*Math.PI/180:-1*Math.PI/180;
					}
					ship.vtxPos();
					if (ship.lowestVtx.ry>0)
						shipPos=4;		//落下
				}
			}
			else {
				// On a hill a minimum roll and pitch speed is kept, so the ship keeps moving over
				// the slope.
				if (abs(shipAlphaV)<1*Math.PI/180)
					shipAlphaV+=(shipAlphaV>0)?1*Math.PI/180:-1*Math.PI/180;
				if (abs(shipGanmaV)<5*Math.PI/180)
					shipGanmaV+=(shipGanmaV>0)?2*Math.PI/180:-2*Math.PI/180;
				
				getShipEnergy();
			}
		}
		else {		//落下中
			shipVel*=0.99;
			shipTime++;
			// Falling follows vY = vY0 - 9.8·t with t counted in calls. On touchdown the ship is
			// lifted to ground level and set resting.
			shipVY=shipVY0-9.8*shipTime;
			if (ship.lowestVtx.ry<0){		//着地
				ship.CY-=ship.lowestVtx.ry;
				ship.vtxPos();
				shipPos=0;	//接地		
			}
		}
		if (ship.lowestVtx.ry<0)
			ship.CY-=ship.lowestVtx.ry;
		// Heading beta is scaled by cos γ, so a pitched ship moves slower and an upside-down one
		// moves backwards. The result is then turned by this call's yaw rate.
		double bc=Math.cos(ship.beta), bs=-Math.sin(ship.beta);
		double bvc=Math.cos(shipBetaV), bvs=Math.sin(shipBetaV);
		double gc=Math.cos(ship.ganma);
		double shipCXV=shipVel*bc*gc, shipCZV=shipVel*bs*gc;
		double rotCXV=shipCXV*bvc-shipCZV*bvs;
		double rotCZV=shipCXV*bvs+shipCZV*bvc;
		// The move is split into m substeps of about 4 units each, with at least 1. For example,
		// shipVel 36 gives m=9, so dx is one ninth of rotCXV.
		int m=(int)(shipVel/4);
		if (m<1) m=1;
		double dx=rotCXV/m, dy=shipVY/m, dz=rotCZV/m;
		double da=shipAlphaV/m, db=shipBetaV/m, dg=shipGanmaV/m;
		// 1ステップの回転による移動量が8を超えないよう分割数を増やす
		while (distancePP(da*craft.mdlZ[207],
				db*craft.mdlX[108],
				dg*craft.mdlX[108])>8){
			dx*=0.5; dy*=0.5; dz*=0.5;
			da*=0.5; db*=0.5; dg*=0.5;
			m*=2;
		}
		Vertex vtxNearHill;
		// Saves the state from before the substeps and presets falling (4). Each contact below
		// overwrites shipPos, so if nothing is touched the ship falls next call.
		int sp=shipPos;
		shipPos=4;
		for (int i=0; i<m; ++i){
			ship.CX+=dx;
			ship.CY+=dy;
			ship.CZ+=dz;
			ship.vtxPos();
			ship.alpha=corrAngle180(ship.alpha+da);
			ship.beta=corrAngle360(ship.beta+db);
			ship.ganma=corrAngle180(ship.ganma+dg);
			if (ship.alpha<0)
				ship.alpha+=2*Math.PI;
			else if (ship.alpha>2*Math.PI)
				ship.alpha-=2*Math.PI;
			if (abs(shipAlphaV)<2*Math.PI/180&&abs(ship.alpha)<2*Math.PI/180){
				shipAlphaV=0;
				ship.alpha=0;
			}
			// Recentring happens only if the ship was resting before this call.
			if (sp<4)
				ship.CenterPos();
			if (ship.beta<0)
				ship.beta+=2*Math.PI;
			else if (ship.beta>2*Math.PI)
				ship.beta-=2*Math.PI;
			if (abs(ship.ganma)>Math.PI)
				corrAngle180(ship.ganma);
			if (abs(shipGanmaV)<2*Math.PI/180&&abs(ship.ganma)<1*Math.PI/180){
				shipGanmaV=0;
				ship.ganma=0;
			}
			if (sp<4)
				ship.CenterPos();
			ship.vtxPos();
			int hillIndex=getHillNearShip();
			vtxNearHill=getShipVtxNearHill(hillIndex);
			double d=distancePP(vtxNearHill.rx-hill[hillIndex].CX,
					vtxNearHill.ry-hill[hillIndex].CY,
					vtxNearHill.rz-hill[hillIndex].CZ);
			// The hill is a sphere of radius motherR centred at (CX,CY,CZ). The surface height is
			// CY+sqrt(R²-dx²-dz²); for R=1000 and a horizontal offset of 600, h=CY+800.
			if (d<hill[hillIndex].motherR){
				double h=hill[hillIndex].CY+Math.sqrt(hill[hillIndex].motherR*
						hill[hillIndex].motherR-(vtxNearHill.rx-hill[hillIndex].CX)*
						(vtxNearHill.rx-hill[hillIndex].CX)-(vtxNearHill.rz-hill[hillIndex].CZ)*
						(vtxNearHill.rz-hill[hillIndex].CZ));
				shipPos=1;	//接地
				ship.CY-=vtxNearHill.ry-h;
				ship.vtxPos();
				// The first contact while alive is the crash. It picks a random roll direction,
				// ends the flying state and stops the substeps.
				if (isShipAlive){		//墜落
					shipAlphaV=(intRand(3)-1==0)?-20*Math.PI/180:20*Math.PI/180;
					shipGanmaDir=-1;
					shipGanmaV=-2*Math.PI/180;
					isShipAlive=false;
					getShipEnergy();
					break;
				}
				else if (ship.lowestVtxNo!=preShipLowestVtxNo){
					preShipLowestVtxNo=ship.lowestVtxNo;
					onHillAdd(vtxNearHill.rx, vtxNearHill.ry, vtxNearHill.rz);
					double[] p=getExplMdlPos(ship.xyFace, ship.yzFace, ship.zxFace,
							vtxNearHill.rx, vtxNearHill.ry, vtxNearHill.rz, 520);
					onShipAdd(p[0], p[1], p[2]);
					if (isSound&&distancePP(Projector.eyeX-ship.CX, Projector.eyeY-ship.CY,
							Projector.eyeZ-ship.CZ)<2000)
						sndShipGrnd.play();
				}
			}
			else if (ship.lowestVtx.ry<0){		//離着陸
				shipPos=0;
				ship.CY-=ship.lowestVtx.ry;
				ship.vtxPos();
				if (isShipAlive){		//墜落
					if (shipAlphaV==0)
						shipAlphaV=(intRand(2)-1==0)?-20*Math.PI/180:20*Math.PI/180;
					shipGanmaDir=-1;
					shipGanmaV=-10*Math.PI/180;
					isShipAlive=false;
					getShipEnergy();
					break;
				}
				else if (ship.lowestVtxNo!=preShipLowestVtxNo){
					preShipLowestVtxNo=ship.lowestVtxNo;
					onGrndAdd(ship.lowestVtx.rx, ship.lowestVtx.ry, ship.lowestVtx.rz);
					double[] p=getExplMdlPos(ship.xyFace, ship.yzFace, ship.zxFace,
							ship.lowestVtx.rx, ship.lowestVtx.ry, ship.lowestVtx.rz,
							520);
					onShipAdd(p[0], p[1], p[2]);
					if (isSound&&distancePP(Projector.eyeX-ship.CX, Projector.eyeY-ship.CY,
							Projector.eyeZ-ship.CZ)<2000)
						sndShipGrnd.play();
				}
			}
//enterShipRock
			double[] p=getShipRock();
			if (p[3]>0){
				shipPos=0;
				ship.CY-=ship.lowestVtx.ry;
				ship.vtxPos();
				if (isShipAlive){
					shipAlphaV=-shipAlphaV;
					shipBetaV=-shipBetaV;
					shipGanmaDir=-1;
					shipGanmaV=-10*Math.PI/180;
					isShipAlive=false;
					getShipEnergy();
					if (isSound&&distancePP(Projector.eyeX-ship.CX,
							Projector.eyeY-ship.CY, Projector.eyeZ-ship.CZ)<2000)
						sndShipBox.play();
				}
				onGrndAdd(p[0], p[1], p[2]);
				double[] pm=getExplMdlPos(ship.xyFace, ship.yzFace, ship.zxFace,
						p[0], p[1], p[2], 520);
				onShipAdd(pm[0], pm[1], pm[2]);
				break;
			}
//enterShipBldg
			p=getShipBldg();
			// p[4] is 0 when no building is hit, positive for a top hit and negative for a side
			// hit. p[3] is the building index.
			if (p[4]==0){
			//enterBox
				if (polyBoxShip.contains(ship.CX, ship.CZ)
						&&ship.lowestVtx.ry<box.boxH){
					double[] pb=getShipBox();
					if (pb[3]!=0){
						double[] pm=getExplMdlPos(ship.xyFace, ship.yzFace, ship.zxFace,
								pb[0], pb[1], pb[2], 520);
						if (pb[3]==1){
							shipPos=3;
							if (isShipAlive){
								shipAlphaV=-shipAlphaV;
								shipBetaV=0;
								shipGanmaV=-10*Math.PI/180;
								isShipAlive=false;
								getShipEnergy();
							}
							if (isSound&&distancePP(ship.CX-Projector.eyeX,
									ship.CY-Projector.eyeY,
									ship.CZ-Projector.eyeZ)<2000)
								sndShipBox.play();
						}
						else{
							if (isShipAlive){
								shipAlphaV=0;
								// The sign of pm[0]*pm[2] picks the spin direction.
								if (pm[0]*pm[2]>0)		//時計回転
									shipBetaV=10*Math.PI/180;
								else					//反時計回転
									shipBetaV=-10*Math.PI/180;
								shipGanmaV=10*Math.PI/180;
								isShipAlive=false;
								getShipEnergy();
							}
							if (isSound&&distancePP(ship.CX-Projector.eyeX,
									ship.CY-Projector.eyeY,
									ship.CZ-Projector.eyeZ)<2000)
								sndShipBox.play();
						}
						onBoxAdd(pb[0], pb[1], pb[2]);
						onShipAdd(pm[0], pm[1], pm[2]);
						break;
					}
				}
			}
			else {
				double[] pm=getExplMdlPos(ship.xyFace, ship.yzFace, ship.zxFace,
						p[0], p[1], p[2], 520);
				if (p[4]>0){		//top
					shipPos=2;
					ship.CY-=ship.lowestVtx.ry-bldg[(int)p[3]].height;
					ship.vtxPos();
					if (isShipAlive){
						shipAlphaV=-shipAlphaV;
						shipGanmaDir=-1;
						shipGanmaV=-10*Math.PI/180;
						isShipAlive=false;
						getShipEnergy();
					}
					if (isSound&&distancePP(ship.CX-Projector.eyeX,
							ship.CY-Projector.eyeY, ship.CZ-Projector.eyeZ)<2000)
						sndShipBox.play();
				}
				else {		//side
					if (isShipAlive){
						shipAlphaV=0;
						if (pm[0]*pm[2]>0)		//時計回転
							shipBetaV=10*Math.PI/180;
						else					//反時計回転
							shipBetaV=-10*Math.PI/180;
						shipGanmaV=10*Math.PI/180;
						isShipAlive=false;
						getShipEnergy();
					}
					if (isSound&&distancePP(ship.CX-Projector.eyeX,
							ship.CY-Projector.eyeY, ship.CZ-Projector.eyeZ)<2000)
						sndShipBox.play();
				}
				onBldgAdd(p[0], p[1], p[2]);
				onShipAdd(pm[0], pm[1], pm[2]);
				break;
			}

		}
		if (isShipAlive){
//enterShipBldg
			if (!isNearShipBldg){
					nearShipBldg=-1;
					double d=0;
					// Takes the first building within 520 plus its radius and taller than CY-100.
					// It avoids that building only while heading toward it.
					for (int i=0; i<bldgs; ++i){
						d=distancePP(bldg[i].CX-ship.CX, 0, bldg[i].CZ-ship.CZ);
						if (d<520+bldg[i].radius&&
								bldg[i].height>ship.CY-100){
							nearShipBldg=i;
							break;
						}
					}
					if (nearShipBldg>-1){
						d=corrAngle360(aCos(bldg[nearShipBldg].CX-ship.CX, d,
								bldg[nearShipBldg].CZ-ship.CZ));
						double a=corrAngle180(ship.beta-d);
						if (abs(a)<90*Math.PI/180){
							shipBetaV=(a>0)?3*Math.PI/180:-3*Math.PI/180;
							isNearShipBldg=true;
							properShipVel=18.0;
						}
						// Any nearby building skips the craft chase for this call, even when it
						// isn't being avoided.
						return;
					}

				d=distancePP(craft.CX-ship.CX, 0, craft.CZ-ship.CZ);
				double a=corrAngle180(aCos(craft.CX-ship.CX,d,craft.CZ-ship.CZ)-ship.beta);
				if (d>3000) isShipGo=true;
				else if (abs(a)>90*Math.PI/180) isShipGo=false;
				if (isShipGo){
					if (a>0)
						shipBetaV=(a<10*Math.PI/180)?a/4:2.5*Math.PI/180;
					else if (a<0)
						shipBetaV=(a>-10*Math.PI/180)?a/4:-2.5*Math.PI/180;
				}
				else
					shipBetaV=0;
			}
			else {		//nearShipBldg
				int i=nearShipBldg;
				double d=distancePP(bldg[i].CX-ship.CX, 0, bldg[i].CZ-ship.CZ);
				double a=aCos(bldg[i].CX-ship.CX, d, bldg[i].CZ-ship.CZ);
				// Avoidance ends only once the building is behind and farther than 2·520 plus its
				// radius. Speed then returns to 36.
				if (abs(corrAngle180(ship.beta-a))>90*Math.PI/180){
					if (distancePP(bldg[i].CX-ship.CX, 0, bldg[i].CZ-ship.CZ)>
							2*520+bldg[i].radius){
						isNearShipBldg=false;
						properShipVel=36.0;
						shipBetaV=0;
					}
					else
						shipBetaV*=0.5;
				}
			}
		}
		else {
			// The end time is taken only once.
			if (!isShipEnding){
				isShipEnding=true;
				shipEndTime=System.currentTimeMillis();
				
			}
		}
	}
}
