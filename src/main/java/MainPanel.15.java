import java.applet.AudioClip;
import java.awt.Polygon;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

public class MainPanel extends JPanel
implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, ComponentListener {

	/**
	 * Sets the loop bounds for car collisions, so car must hold at least Cars entries.
	 */
	private int Cars = 10;
	private Car[] car;
  
	//*** craft ***//
	private Craft craft = new Craft(0.25);
	private double craftVel;
	private double craftBetaV;
	private double craftGanmaV;
	private double craftAlphaV;
	private int craftLongiRoll;
	private int craftTransRoll;
	private boolean isCraftSpinning;
	private boolean isCraftSpinAlpha;
	private boolean isCraftSpinBeta;
	private boolean isCraftSpinGanma;
	private boolean isCraftCtrl;
	private double craftVX;
	private double craftVY;
	private double craftVZ;
	private double craftPhiV;
	private double craftPhiDir;
	private double craftVY0;//initial velocity toward Y axis for throwing up
  private double craftTime;//time passed after collision
  
	private int bldgs;
	private Building[] bldg;
	private Polygon[] polyBldgShip;
	private Box box;
	
	//*** hills ***//
	private int hls;
	private Hill[] hill;
	private int nearCraftVtxNo;
	private int craftNearHl;
	private Vertex nearHillCraftVtx;
  
  private int rocks;
  private Rock[] rock;
	private Polygon[] polyRockShip;

  //*** Airship ***//
	private AirShip ship;
	private int nearShipHl;
	private int nearHlShipVtxNo;
	private Vertex nearHlShipVtx;
	
	//*** Sounds ***//
	private boolean isSound;
  private AudioClip car_slip;
  private AudioClip car_car;
	
	private boolean startSpin(double inclDir, double elevDir){
		boolean isS = false;
		
		// Acts only when neither alpha nor gamma spin is running, so a spin already in progress is
		// not restarted. Whenever this block runs, craftVel is zeroed and isCraftSpinning set,
		// even if both roll counters are at 2 or more and the method returns false.
		if(!isCraftSpinAlpha && !isCraftSpinGanma){
  	  if(craftTransRoll < 2){
  	    // Spin rate grows with speed and beta rate, with a floor of 20 degrees. For example
  	    // craftVel 32 and craftBetaV 0 give 0.2 rad, which is raised to 0.349; craftVel 320 gives
  	    // 2 rad.
  	    double craftAlphaVD = abs(craftVel) / 160
  	      + craftBetaV * elevDir / craft.mdlZ[207] * (Math.PI/6);
  	    if(craftAlphaVD < 20*Math.PI/180)  craftAlphaVD = 20*Math.PI/180;
  	    // An elevDir of exactly 0 takes the negative rate.
  	    craftAlphaV = (elevDir > 0) ? craftAlphaVD : -craftAlphaVD;
  		  craftTransRoll = 1;
  		  isCraftSpinAlpha = true;
  		  isS = true;
  	  }
  	  
  	  if(craftLongiRoll < 2){
  	    double craftGanmaVD = abs(craftVel) / 160
  	      + abs(craftBetaV * inclDir) / -craft.mdlX[108] * (Math.PI/6);
  	    if(craftGanmaVD < 20*Math.PI/180)  craftGanmaVD = 20*Math.PI/180;
  	    craftGanmaV = (inclDir > 0) ? craftGanmaVD : -craftGanmaVD;
				craftLongiRoll = 1;
				isCraftSpinGanma = true;
				isS = true;
  	  }
  	  
  		// craftPhiV must be read from craftVel before the next lines zero it; for example craftVel
  		// 160 gives 20 degrees, about 0.349 rad/step.
  		craftPhiV = 20*Math.PI/180 * craftVel / 160;
			craftPhiDir = craft.beta;
			isCraftSpinning = true;
			craftVel = 0;
		}
		  	
    return isS;
	}
	
	private void moveCar(int C){
	  int nearC = 0;
    
    car[C].carProxyVtxPos();
    car[C].CY -= car[C].lowestCarProxyVtxY;
    
    //****** collision between cars ******//
    int[] nearCar = new int[Cars];
	  for(int c = 0; c < Cars; c++){
	    if(c != C){
	      double distBetweenCar = distancePP(car[C].CX - car[c].CX, car[C].CY - car[c].CY, car[C].CZ - car[c].CZ);
	      // Broad phase: only cars whose centres are closer than twice the bounding radius reach
	      // the face tests.
	      if(distBetweenCar < Car.maxR*2){
	        nearCar[nearC] = c;
	        nearC++;
        }//if(distBetweenCar < Car.maxR*2){
      }/////if(c != C){
	  }//for(int c = 0; c < Cars; c++){
	  for(int c = 0; c < nearC; c++){
	    int nC = nearCar[c];
	    
	    //12 proxy faces of a car, 18 elements of a car
	    for(int F = 0; F < 12; F++){
  	    // The normal is recomputed per face because the car has moved since it was last set.
  	    car[C].proxyFaces[F].setFaceNormal();
  	    double[] Pb = car[C].proxyFaces[F].getFaceCenter();
  	    for(int E = 0; E < 18; E++){
  	      double dE = (car[nC].carElemCX[E] - Pb[0]) * car[C].proxyFaces[F].nx
  	        + (car[nC].carElemCY[E] - Pb[1]) * car[C].proxyFaces[F].ny
  	        + (car[nC].carElemCZ[E] - Pb[2]) * car[C].proxyFaces[F].nz;
  	      // Only elements on the outer side of the face, along its normal, are tested.
  	      if(dE > 0){
            double distHPE = distanceHP(car[C].proxyFaces[F].nx, car[C].proxyFaces[F].ny, car[C].proxyFaces[F].nz, 
              Pb, car[nC].carElemCX[E], car[nC].carElemCY[E], car[nC].carElemCZ[E]);
            if(distHPE < Car.carElemR[E]){
  		        // The projection onto the face plane uses dE as a distance, which holds only for a
  		        // unit-length normal.
  		        double ElemOnFCX = car[nC].carElemCX[E] - car[C].proxyFaces[F].nx * dE; 
  		        double ElemOnFCY = car[nC].carElemCY[E] - car[C].proxyFaces[F].ny * dE; 
  		        double ElemOnFCZ = car[nC].carElemCZ[E] - car[C].proxyFaces[F].nz * dE; 
    	        int[] fVX = new int[car[C].proxyFaces[F].vn];
    	        int[] fVY = new int[car[C].proxyFaces[F].vn];
    	        int[] fVZ = new int[car[C].proxyFaces[F].vn];
              for(int V = 0; V < car[C].proxyFaces[F].vn; V++){
                fVX[V] = (int)car[C].proxyFaces[F].v[V].rx;
                fVY[V] = (int)car[C].proxyFaces[F].v[V].ry;
                fVZ[V] = (int)car[C].proxyFaces[F].v[V].rz;
              }
              Polygon polyXY = new Polygon(fVX, fVY, car[C].proxyFaces[F].vn);
              Polygon polyYZ = new Polygon(fVY, fVZ, car[C].proxyFaces[F].vn);
              Polygon polyZX = new Polygon(fVZ, fVX, car[C].proxyFaces[F].vn);
              // Vertex coordinates are truncated to int for java.awt.Polygon. A point counts as on
              // the face when two of its three axis-plane projections contain it.
              if((polyXY.contains(ElemOnFCX, ElemOnFCY) && polyYZ.contains(ElemOnFCY, ElemOnFCZ))
              || (polyYZ.contains(ElemOnFCY, ElemOnFCZ) && polyZX.contains(ElemOnFCZ, ElemOnFCX))
              || (polyZX.contains(ElemOnFCZ, ElemOnFCX) && polyXY.contains(ElemOnFCX, ElemOnFCY))){
                double diffCX = car[C].CX - car[nC].CX;
                double diffCY = car[C].CY - car[nC].CY;
                double diffCZ = car[C].CZ - car[nC].CZ;
                // Pushes the two cars apart by one normal length each; vtxPos refreshes car C's
                // vertices only.
                car[C].CX -= car[C].proxyFaces[F].nx;
                car[C].CY -= car[C].proxyFaces[F].ny;
                car[C].CZ -= car[C].proxyFaces[F].nz;
                car[C].vtxPos();
                car[nC].CX += car[C].proxyFaces[F].nx;
                car[nC].CY += car[C].proxyFaces[F].ny;
                car[nC].CZ += car[C].proxyFaces[F].nz;
                if(isSound && distancePP(car[nC].CX-Projector.eyeX, Projector.eyeY, car[nC].CZ-Projector.eyeZ) < 2000){
            			car_slip.play();
              	car_car.play();
                }
              }
  		      }//if(distHPE < Car.carElemR[E]){
  		    }//if(dE > 0){ 
  		  }//for(int E = 0; E < 18; E++)
	    }//for(int F = 0; F < 12; F++){
    }//for(int c = 0; c < nearC; c++){

    //*** carElement to craft touch ***//
    if(distancePP(craft.CX - car[C].CX, craft.CY - car[C].CY, craft.CZ - car[C].CZ) < Car.maxR + craft.maxR){
    	for(int L = 0; L < 109; L++){
    		craft.lines[L].setLineDirection();
    		double[] v1 = {
    				craft.lines[L].v[0].rx, craft.lines[L].v[0].ry, craft.lines[L].v[0].rz
   			};
    		double[] v2 = {
    				craft.lines[L].v[1].rx, craft.lines[L].v[1].ry, craft.lines[L].v[1].rz
    		};
    		double[] lineDir = {
    				craft.lines[L].dx, craft.lines[L].dy, craft.lines[L].dz
    		};
    		
		    for(int E = 0; E < 18; E++){
		      if(distanceLP(lineDir, v1[0], v1[1], v1[2], car[C].carElemCX[E], car[C].carElemCY[E], car[C].carElemCZ[E]) < 10){
		        // The parameter of the perpendicular foot is divided by the squared direction
		        // length, so lineDir need not be unit length.
		        double eOnLt = ((car[C].carElemCX[E] - v1[0]) * lineDir[0]
		        		+ (car[C].carElemCY[E] - v1[1]) * lineDir[1]
		        		+ (car[C].carElemCZ[E] - v1[2]) * lineDir[2])
		        		/ (lineDir[0]*lineDir[0] + lineDir[1]*lineDir[1] + lineDir[2]*lineDir[2]);
    			  double eOnLtCX = lineDir[0] * eOnLt + v1[0];
    			  double eOnLtCY = lineDir[1] * eOnLt + v1[1];
    			  double eOnLtCZ = lineDir[2] * eOnLt + v1[2];
    			  
    			  //the foot of the perpendicular lies between the line ends
    			  if((eOnLtCX - v1[0])*(eOnLtCX - v2[0]) <= 0){
			        // If the craft and car centres coincide, craftCarDist is 0 and the direction
			        // becomes NaN.
			        double craftCarDist = distancePP(craft.CX - car[C].CX, craft.CY - car[C].CY, craft.CZ - car[C].CZ); 
			        double toCraftX = (craft.CX - car[C].CX)/craftCarDist;
			        double toCraftY = (craft.CY - car[C].CY)/craftCarDist;
			        double toCraftZ = (craft.CZ - car[C].CZ)/craftCarDist;
			        //craft velocity component along the car-to-craft direction
			        double hitSpeed = abs((craftVX * toCraftX + craftVY * toCraftY + craftVZ * toCraftZ)
			        		/ distancePP(toCraftX, toCraftY, toCraftZ));
              car[C].CX -= toCraftX * hitSpeed;
  			      car[C].CY -= toCraftY * hitSpeed;
  			      car[C].CZ -= toCraftZ * hitSpeed;
   			      
  			      if(craft.lineBelongTo[L] == 1){
			          startSpin(100, 0);
  			      }else if(craft.lineBelongTo[L] == 2){
			          startSpin(-100, 0);
  			      }else if(craft.lineBelongTo[L] == 3){
  			        // craftBetaV must be set before startSpin, which reads it. For example
  			        // hitSpeed 60 gives PI/3, about 1.047.
  			        craftBetaV = Math.PI/3 * hitSpeed / 60;
	              isCraftSpinBeta = true;
			          startSpin(0, 100);
	            }else if(craft.lineBelongTo[L] == 4){
	              craftBetaV = -Math.PI/3 * hitSpeed / 60;
	              isCraftSpinBeta = true;
			          startSpin(0, -100);
  			      }else{
  			        startSpin(eOnLtCX - craft.CX, eOnLtCZ - craft.CZ);
  			      }
  			      craftVX = -toCraftX * hitSpeed;
  			      craftVY = -toCraftY * hitSpeed;
  			      craftVZ = -toCraftZ * hitSpeed;
  			      isCraftCtrl = false;
  			      craftTime = 0; 
  			      // Keeps the new vertical speed as the initial upward speed of the throw, timed
  			      // from craftTime 0.
  			      craftVY0 = craftVY;
  			      double[] explCoord = getExplMdlPos(
									craft.xyFace, craft.yzFace, craft.zxFace, eOnLtCX, eOnLtCY, eOnLtCZ, craft.maxR);
    		      onCraftAdd(explCoord[0], explCoord[1], explCoord[2]);
            	if(isSound && distancePP(car[C].CX - Projector.eyeX, Projector.eyeY, car[C].CZ - Projector.eyeZ) < 2000){
	        			car_slip.play();
		        	car_car.play();
            	}
            // Only the first craft line and element contact is handled per call.
            return;
    			  }//if((eOnLtCX - v1[0])*(eOnLtCX - v2[0]) <= 0){
		      }//if(distanceLP(...) < 10){
		    }//for(int E = 0; E < 18; E++){
  		}/////for(int L = 0; L < 109; L++){
    }//////if(distancePP(craft.CX - car[C].CX, craft.CY - car[C].CY, craft.CZ - car[C].CZ) < Car.maxR + craft.maxR){

	  return;
	}
	
	private double[] getShipBox(){
		// Holds {x, y, z, flag}. The flag is 1 for face 4, -1 for other faces, and stays 0 when
		// nothing touches.
		double[] boxTouch = new double[4];
    //6 faces of the box, 9 elements of the ship
    for(int F = 0; F < 6; F++){
    	Face boxFToJudge = box.mFaces[F];
      double[] F1CW = boxFToJudge.getFaceCenter();
		  for(int E = 0; E < 9; E++){
		    double dOvalE = (ship.elemCX[E] - F1CW[0]) * boxFToJudge.nx
		    		+ (ship.elemCY[E] - F1CW[1]) * boxFToJudge.ny
		    		+ (ship.elemCZ[E] - F1CW[2]) * boxFToJudge.nz; 
		    if(dOvalE < 0){
		      continue;
        }
        
        double distE2F = distanceHP(boxFToJudge.nx, boxFToJudge.ny, boxFToJudge.nz, F1CW, 
        		ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]); 
        if(distE2F > ship.elemR[E]){
          continue;//elem is off from the face
        }
  			  double	ElemOnFCX = ship.elemCX[E] - boxFToJudge.nx * dOvalE;
  			  double	ElemOnFCY = ship.elemCY[E] - boxFToJudge.ny * dOvalE;
  			  double	ElemOnFCZ = ship.elemCZ[E] - boxFToJudge.nz * dOvalE;  
    		
  			  if(judgeHit(boxFToJudge, ElemOnFCX, ElemOnFCY, ElemOnFCZ)){
  			    boxTouch[0] = ElemOnFCX;
  			    boxTouch[1] = ElemOnFCY;
  			    boxTouch[2] = ElemOnFCZ;
  			    boxTouch[3] = (F == 4) ? 1 : -1;//face 4 => 1

  			    //push the ship out of the face
  			    double elemToFDist = distanceHP(boxFToJudge.nx, boxFToJudge.ny, boxFToJudge.nz, 
								F1CW, ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]);
  			    // Steps the ship 10 units along the face normal until the element clears the plane
  			    // by more than its radius. The loop ends only once vtxPos moves the element
  			    // centres.
  			    while(elemToFDist <= ship.elemR[E]){
              ship.CX += 10 * boxFToJudge.nx;
              ship.CY += 10 * boxFToJudge.ny;
              ship.CZ += 10 * boxFToJudge.nz;
  			      ship.vtxPos();
  				    elemToFDist = distanceHP(boxFToJudge.nx, boxFToJudge.ny, boxFToJudge.nz, 
									F1CW, ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]);
  				  }
  			    return boxTouch;
  			  }
  	    }//////for(int E = 0; E < 9; E++){
    }//////for(int F = 0; F < 6; F++){

	  return boxTouch;
	}
	
	private double[] getShipBldg(){
		// Holds {x, y, z, building, flag}. Building 0 is also the no-hit value, so callers must
		// test the flag, which is 1 for top faces, -1 for sides and 0 for no hit.
		double[] bldgTouch = new double[5];
		
    for(int b = 0; b < bldgs; b++){
    	// The footprint check is in the XZ plane; a ship whose lowest vertex is above the roof is
    	// skipped.
    	if(polyBldgShip[b].contains(ship.CX, ship.CZ)){
   	    if(ship.lowestVtx.ry > bldg[b].height){
   	    	continue;
        }
    		for(int F = 0; F < bldg[b].Fs; F++){
    			Face BFToJudge = bldg[b].faces[F];
    			double [] BFCenter = bldg[b].faceCenter[F];
    			
   			  for(int E = 0; E < 9; E++){
    		    double dOvalE = (ship.elemCX[E] - BFCenter[0]) * BFToJudge.nx
   		    		+ (ship.elemCY[E] - BFCenter[1]) * BFToJudge.ny
   		    		+ (ship.elemCZ[E] - BFCenter[2]) * BFToJudge.nz; 
    		    if(dOvalE < 0){
    		      continue;
    	      }

    	      double distE2F = distanceHP(BFToJudge.nx, BFToJudge.ny, BFToJudge.nz, BFCenter, 
   	        		ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]); 
    	      if(distE2F > ship.elemR[E]){
    	        continue;//elem is off from the face
    	      }
   			    double ElemOnFCX = ship.elemCX[E] - BFToJudge.nx * dOvalE;
   			    double ElemOnFCY = ship.elemCY[E] - BFToJudge.ny * dOvalE;
   			    double ElemOnFCZ = ship.elemCZ[E] - BFToJudge.nz * dOvalE;  
   			    
   			    if(judgeHit(BFToJudge, ElemOnFCX, ElemOnFCY, ElemOnFCZ)){
   			    	bldgTouch[0] = ElemOnFCX;
   			    	bldgTouch[1] = ElemOnFCY;
   			    	bldgTouch[2] = ElemOnFCZ;
   			    	bldgTouch[3] = b;
   			    	if(F >= bldg[b].topStartFace){
   			    		bldgTouch[4] = 1;//for the top
   			    	}else{
   			    	  bldgTouch[4] = -1;//for the sides
   			    	}
   			    	
   			    	double elemToFDist = distanceHP(BFToJudge.nx, BFToJudge.ny, BFToJudge.nz, 
 									BFCenter, ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]);
   			    	while(elemToFDist <= ship.elemR[E]){
                ship.CX += 10 * BFToJudge.nx;
                ship.CY += 10 * BFToJudge.ny;
                ship.CZ += 10 * BFToJudge.nz;
   			    		
   			    		ship.vtxPos();
 	  				    elemToFDist = distanceHP(BFToJudge.nx, BFToJudge.ny, BFToJudge.nz, 
									  BFCenter, ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]);
   			    	}//while(elemToFDist <= ship.elemR[E]){
   			    	
   			    	return bldgTouch;
   			    }
    		  }/////for(int E = 0; E < 9; E++){
   		  }/////////for(int F = 0; F < bldg[b].Fs; F++){
		  }/////////if(polyBldgShip[b].contains(ship.CX, ship.CZ)){
	  }//for(int b = 0; b < bldgs; b++){

    return bldgTouch;
	}
	
	private double[] getShipRock(){
		// Unlike box and building contacts, the ship is not pushed out here; the flag is 1 on a
		// hit and 0 otherwise.
		double[] rockTouch = new double[4];
		
    for(int r = 0; r < rocks; r++){
    	if(polyRockShip[r].contains(ship.CX, ship.CZ)){
    		if(ship.lowestVtx.ry > rock[r].height[rock[r].type]){
   	    	continue;
        }
    		for(int F = 0; F < rock[r].Fs; F++){
    			Face RFToJudge = rock[r].faces[F];
    			// Rock normals are refreshed before each use.
    			RFToJudge.setFaceNormal();
    			double [] RFCenter = rock[r].faceCenter[F];
    			
   			  for(int E = 0; E < 9; E++){
    		    double dOvalE = (ship.elemCX[E] - RFCenter[0]) * RFToJudge.nx
   		    		+ (ship.elemCY[E] - RFCenter[1]) * RFToJudge.ny
   		    		+ (ship.elemCZ[E] - RFCenter[2]) * RFToJudge.nz; 
    		    if(dOvalE < 0){
    		      continue;
    	      }

    	      double distE2F = distanceHP(RFToJudge.nx, RFToJudge.ny, RFToJudge.nz, RFCenter, 
   	        		ship.elemCX[E], ship.elemCY[E], ship.elemCZ[E]); 
    	      if(distE2F > ship.elemR[E]){
    	        continue;//elem is off from the face
    	      }
   			    double ElemOnFCX = ship.elemCX[E] - RFToJudge.nx * dOvalE;
   			    double ElemOnFCY = ship.elemCY[E] - RFToJudge.ny * dOvalE;
   			    double ElemOnFCZ = ship.elemCZ[E] - RFToJudge.nz * dOvalE;  

   			    if(judgeHit(RFToJudge, ElemOnFCX, ElemOnFCY, ElemOnFCZ)){
   			    	rockTouch[0] = ElemOnFCX;
   			    	rockTouch[1] = ElemOnFCY;
   			    	rockTouch[2] = ElemOnFCZ;
   			    	rockTouch[3] = 1;
   			    	return rockTouch;
   			    }
    		  }/////for(int E = 0; E < 9; E++){
  		  }/////////for(int F = 0; F < rock[r].Fs; F++){
   		}/////////if(polyRockShip[r].contains(ship.CX, ship.CZ)){
   	}//for(int r = 0; r < rocks; r++){
  
	  return rockTouch;
	}
	
	private boolean judgeHit(Face F, double x, double y, double z){
		int[] fVX = new int[F.vn];
	  int[] fVY = new int[F.vn];
	  int[] fVZ = new int[F.vn];
		for(int V = 0; V < F.vn; V++){
			fVX[V] = (int)F.v[V].rx;
			fVY[V] = (int)F.v[V].ry;
			fVZ[V] = (int)F.v[V].rz;
		}
		Polygon polyXY = new Polygon(fVX, fVY, F.vn);
		Polygon polyYZ = new Polygon(fVY, fVZ, F.vn);
		Polygon polyZX = new Polygon(fVZ, fVX, F.vn);

		// Faces whose normal has a component of exactly +1 are tested in one projection. A -1
		// component falls to the general two-of-three test.
		if(F.nx == 1){
  		if(polyYZ.contains(y, z)){
  			return true;
  		}
		}else if(F.ny == 1){
  		if(polyZX.contains(z, x)){
  			return true;
  		}
		}else if(F.nz == 1){
			if(polyXY.contains(x, y)){
  			return true;
  		}
		}else{
			if((polyXY.contains(x, y) && polyYZ.contains(y, z))
			|| (polyYZ.contains(y, z) && polyZX.contains(z, x))
			|| (polyZX.contains(z, x) && polyXY.contains(x, y))){
  			return true;	  				
  		}
	  }
    
	  return false;
	}
	
	private int getHillNearShip(){//*** to get around nearest hill ***//
		
		nearShipHl = 0;
	  double distShipC2HillC = distancePP(ship.CX - hill[0].CX, ship.CY - hill[0].CY, ship.CZ - hill[0].CZ);
		// Hills are ranked by distance to their bounding sphere surface. For example a centre
		// distance of 500 with motherR 300 gives 200. A negative value means the ship is inside,
		// which ends the search. Needs hls of at least 1.
		double nearestHillCToShipC = distShipC2HillC - hill[0].motherR;

	  if(nearestHillCToShipC > 0){
			for(int h = 1; h < hls; h++){
			  distShipC2HillC = distancePP(ship.CX - hill[h].CX, ship.CY - hill[h].CY, ship.CZ - hill[h].CZ);
				double distHillSurroundingCToShipC = distShipC2HillC - hill[h].motherR;

				if(distHillSurroundingCToShipC < nearestHillCToShipC){
					nearShipHl = h;
				  nearestHillCToShipC = distHillSurroundingCToShipC;
				  if(nearestHillCToShipC < 0)	break;
				}
		  }
	  }
		
		return nearShipHl;
	}
	
	private Vertex getShipVtxNearHill(int NH){//*** to get around nearest hill ***//

		nearHlShipVtx = ship.vertices[0];
		nearHlShipVtxNo = 0;
		double distVtxOnAirship = distancePP(nearHlShipVtx.rx-hill[NH].CX, nearHlShipVtx.ry-hill[NH].CY, nearHlShipVtx.rz-hill[NH].CZ);
		for(int V = 1; V < 202; V++){
		  double distVtxOnAirship1 = distancePP(ship.vertices[V].rx - hill[NH].CX, 
		  		ship.vertices[V].ry - hill[NH].CY, ship.vertices[V].rz - hill[NH].CZ);
			// The strict comparison keeps the lowest index on ties.
			if(distVtxOnAirship1 < distVtxOnAirship){
				nearHlShipVtx = ship.vertices[V];
				nearHlShipVtxNo = V;
			  distVtxOnAirship = distVtxOnAirship1;
			}
	  }
		return nearHlShipVtx;
	}
	
	private void getCraftVtxNearHill(){//*** to get around nearest hill ***//
		
		//*** to get a hill near craft ***//
		craftNearHl = 0;
	  double distCraftC2HillC = distancePP(craft.CX - hill[0].CX, craft.CY - hill[0].CY, craft.CZ - hill[0].CZ);
		double nearestHillCToCraftC = distCraftC2HillC - hill[0].motherR;

	  if(nearestHillCToCraftC > 0){
			for(int h = 1; h < hls; h++){
			  distCraftC2HillC = distancePP(craft.CX - hill[h].CX, craft.CY - hill[h].CY, craft.CZ - hill[h].CZ);
				double distHillSurroundingCToCraftC = distCraftC2HillC - hill[h].motherR;
	
				if(distHillSurroundingCToCraftC < nearestHillCToCraftC){
					craftNearHl = h;
				  nearestHillCToCraftC = distHillSurroundingCToCraftC;
				  if(nearestHillCToCraftC < 0)	break;
				}
		  }
		}

		//*** to get a vtx on craft near a hill ***//
		nearHillCraftVtx = craft.vertices[0];
		nearCraftVtxNo = 0;
  	double distVtxOnCraft = distancePP(nearHillCraftVtx.rx-hill[craftNearHl].CX, 
  		nearHillCraftVtx.ry-hill[craftNearHl].CY, nearHillCraftVtx.rz-hill[craftNearHl].CZ);
		// Scans the craft's 257 vertices against the chosen hill.
		for(int V = 1; V < 257; V++){
		  double distVtxOnCraft1 = distancePP(craft.vertices[V].rx - hill[craftNearHl].CX, 
	  		craft.vertices[V].ry - hill[craftNearHl].CY, craft.vertices[V].rz - hill[craftNearHl].CZ);
			if(distVtxOnCraft1 < distVtxOnCraft){
				nearHillCraftVtx = craft.vertices[V];
				nearCraftVtxNo = V;
			  distVtxOnCraft = distVtxOnCraft1;
			}
	  }
	}
	
	//distance between a plane (normal, point on it) and a point
	double distanceHP(double pVHnx, double pVHny, double pVHnz, double[] pVHrxryrz, 
			double elemX, double elemY, double elemZ){
		// Uses the plane n.p + d = 0 and divides by |n|, so the normal need not be unit length.
		// For example n (0,2,0), plane point (0,5,0) and element (0,8,0) give |16 - 10| / 2 = 3. A
		// zero normal divides by zero.
		double d = -(pVHnx * pVHrxryrz[0] + pVHny * pVHrxryrz[1] + pVHnz * pVHrxryrz[2]);
		return abs(pVHnx * elemX + pVHny * elemY + pVHnz * elemZ + d) / distancePP(pVHnx, pVHny, pVHnz);
	}
	
	double distanceHP(double pVHnx, double pVHny, double pVHnz, double[] pVHrxryrz, 
			double[] PRXYZ){
		double d = -(pVHnx * pVHrxryrz[0] + pVHny * pVHrxryrz[1] + pVHnz * pVHrxryrz[2]);
		return abs(pVHnx * PRXYZ[0] + pVHny * PRXYZ[1] + pVHnz * PRXYZ[2] + d) / distancePP(pVHnx, pVHny, pVHnz);
	}

	//distance between a line (direction, point on it) and a point
	double distanceLP(double[] lineDir, double[] line1EndPoint, int P1X, int P1Y, int P1Z){
	  // The foot parameter is divided by the squared direction length; a zero direction divides by
	  // zero. For example direction (1,0,0), end (0,0,0) and point (3,4,0) give t 3 and distance
	  // 4.
	  double tPP = (lineDir[0]*(P1X - line1EndPoint[0]) 
	    + lineDir[1]*(P1Y - line1EndPoint[1]) + lineDir[2]*(P1Z - line1EndPoint[2]))
	    /(lineDir[0]*lineDir[0] + lineDir[1]*lineDir[1] + lineDir[2]*lineDir[2]);
	  double distXPP = P1X - (line1EndPoint[0] + tPP*lineDir[0]);
	  double distYPP = P1Y - (line1EndPoint[1] + tPP*lineDir[1]);
	  double distZPP = P1Z - (line1EndPoint[2] + tPP*lineDir[2]);
		
		return distancePP(distXPP, distYPP, distZPP);
	}

}
