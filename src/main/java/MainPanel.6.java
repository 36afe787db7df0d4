import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements
       Runnable,MouseListener,KeyListener,ActionListener,ItemListener,ComponentListener {
    
	private Area[] areaHlAllShadow;						//地形毎の全ポリゴンの"影"の領域
	
//***************************************************************************        
    private int objCraft,objShip,objOthers;
    private int propStartIndex,propProxyStartIndex,craftDustStartIndex,carStartIndex,	
				wheelStartIndex,shipStartIndex,startStartIndex,finishStartIndex,arrowStartIndex,
				onCrSSStartIndex,onCraftExplStartIndex,onCraftSmokeStartIndex,
				onShipExplStartIndex,onShipSmokeStartIndex,
				onGrndExplStartIndex,onGrndSmokeStartIndex,
				onHillExplStartIndex,onHillSmokeStartIndex,
				onBldgExplStartIndex,onBldgSmokeStartIndex,onBoxExplStartIndex,onBoxSmokeStartIndex;
    private int[] objCar,objHL,objBldg,objRock,objPylon,
				  hillStartIndex,hillFaceBelongTo,rockStartIndex,rockFaceBelongTo,
				  cubeStartIndex,cubeFaceBelongTo,
				  pylonStartIndex,pylonFaceBelongTo,
				  bldgStartIndex,bldgFaceBelongTo,
				  cloudStartIndex,cloudElemBelongTo;
    private int boxStartIndex,boxFaceBelongTo[],boxFaceStartIndex[]=new int[6];//boxの各面ごとの開始番号
    
	private int objs,objDisp[],objDistance[];				//一次元ソート用
	private boolean objVisible[];
	private ObjDepth oDepth[];

	//光線の方向ベクトル
	private final double RayL=1.0/Math.sqrt(3.0),RayM=-1.0/Math.sqrt(3.0),RayN=-1.0/Math.sqrt(3.0);
	private int Cars=10;
    private Arrow arrow=new Arrow(4.0,4.0,16711680,16777215);	//赤(0xFF0000)、白(0xFFFFFF)
    private Craft craft=new Craft(0.25);
    
    private int pylons;
    private Pylon[] pylon;
	private Polygon polyPylonShip[];	//パイロン周囲の空母用ポリゴン
	private Polygon polyPylonCraft[];	//パイロン周囲のクラフト用ポリゴン
	private Polygon polyPylonShadow[][];	//パイロンの影ポリゴン
	private int pylonShadows[];						//パイロン毎の影ポリゴン数
	private int pylonFaceNo[][];					//影ポリゴン→元の面No
	private int pylonFaceShadowNo[][];				//元の面No→影ポリゴンNo
	private double pylonShadowCenterX[][];			//影ポリゴンの重心
	private double pylonShadowCenterZ[][];			//                  〃
	private boolean isExistPylonShadowOnHl[][];
	private int pylonShadowOnHlFs[][];					//地形の各面に落ちるパイロンの影の数
	private int pylonShadowOnHlPylonNo[][][];			//地形の各面に影を落とすパイロンNo
	private int pylonShadowOnHlFaceNo[][][];			//地形の各面に影を落とすパイロンの面No

	private int bldgs;
	private Building[] bldg;

	private Cube[] cube;
	private Box box;
	private StartFace start;
	private Finish finish;
	
	private int hls;
	private Hill[] hill;
	private	Polygon polyAllHl[];				//地形毎の領域
	private Polygon[][] polyHlShadow;
	private int[][] hlFaceNo;
	private int hlShadows[];				
	
	private int rocks;
	private Rock[] rock;
	private AirShip ship;
	
	private boolean isBGM;
	private boolean isAppRunning;
	private int gameStatus;
    private int clouds;
	private int[] cloudElems;
	
	// ◆◆◆◆状態フラグ等
	private boolean isLoaded;
	
	//Cookie関連
	private int c_BGM;
	private int c_Sound;
	private int c_PrevScore,c_HiScore;
	private String c_PrevDay,c_PrevTime,c_HiScDay,c_HiScTime;
	
	public static int userPanelWIDTH;
	public static int userPanelHEIGHT;
    
    
	/**
	 *@param pylonId<br>
	 */
	private void setPylonShadow(int pylonId){
        int tmpPylonShadows = 0;
        // These temporary arrays are sized to the face count, because at most every face casts a
        // shadow. They are trimmed to the real count once the loop ends.
        Polygon[] tmpPolyPylonShadow = new Polygon[pylon[pylonId].Fs];	
 		int[] tmpPylonFaceNo = new int[pylon[pylonId].Fs];	
		pylonFaceShadowNo[pylonId] = new int[pylon[pylonId].Fs];	
        int[] rx = null,rz=null;

         Face bufFace=null;

        for(int faceNo=0;faceNo<pylon[pylonId].Fs;faceNo++){
            bufFace = pylon[pylonId].faces[faceNo] ;
            if( (RayL * bufFace.nx + RayM * bufFace.ny + RayN * bufFace.nz) >= 0 ){//光線と向き合う面のみ影にする
                continue;
            }
	        rx = new int[bufFace.vn];rz = new int[bufFace.vn];

            //影生成部分(光線方向に沿ってy=0の平面へ投影)
            for(int pointNo=0;pointNo<bufFace.vn;pointNo++){
				// The ray ratios make this projection simple: RayL/RayM = -1 and RayN/RayM = 1, so
				// rx = x + y and rz = z - y. For example, a vertex at (10, 30, 5) lands at (40,
				// -25). Results are truncated to int.
				rx[pointNo]= (int)(-RayL*bufFace.v[pointNo].ry/RayM+bufFace.v[pointNo].rx);
				rz[pointNo]= (int)(-RayN*bufFace.v[pointNo].ry/RayM+bufFace.v[pointNo].rz);
           }//影生成部分ループ                
                tmpPolyPylonShadow[tmpPylonShadows] = new Polygon(rx, rz, bufFace.vn);
				tmpPylonFaceNo[tmpPylonShadows] = faceNo;
				// Faces skipped above keep 0 in this map, which is also the number of the first
				// shadow. Read it only for faces that cast a shadow.
				pylonFaceShadowNo[pylonId][faceNo] = tmpPylonShadows;
                tmpPylonShadows++;
        	}

        polyPylonShadow[pylonId] = new Polygon[tmpPylonShadows];	
 		pylonFaceNo[pylonId] = new int[tmpPylonShadows];	
		pylonShadowCenterX[pylonId] = new double[tmpPylonShadows];	
		pylonShadowCenterZ[pylonId] = new double[tmpPylonShadows];	
		pylonShadows[pylonId] = tmpPylonShadows;
        for(int bNo = 0;bNo<tmpPylonShadows;bNo++){
            polyPylonShadow[pylonId][bNo] = tmpPolyPylonShadow[bNo];
            pylonFaceNo[pylonId][bNo] = tmpPylonFaceNo[bNo];
            
            for(int i = 0;i<polyPylonShadow[pylonId][bNo].npoints;i++){
            	pylonShadowCenterX[pylonId][bNo] += (double)(polyPylonShadow[pylonId][bNo].xpoints[i]/polyPylonShadow[pylonId][bNo].npoints) ;
            	pylonShadowCenterZ[pylonId][bNo] += (double)(polyPylonShadow[pylonId][bNo].ypoints[i]/polyPylonShadow[pylonId][bNo].npoints) ;
            }
        }
        /////////////////////パイロン周囲のクラフト用・空母用ポリゴン
        polyPylonCraft[pylonId] = new Polygon();	
        polyPylonShip[pylonId] = new Polygon();
        double scrScrMl=80.0;
        // Each of vertices 1..20 is pushed out from the centre by the factor (80 + extra)/80. A
        // vertex 80 from the centre ends up at 80 + craft.maxR for the craft outline and at 600
        // for the ship outline. Vertices at other distances scale in proportion.
        for(int i = 1;i<21;i++){
	    	double scalX = ((pylon[pylonId].vertices[i].rx - pylon[pylonId].CX))/scrScrMl;
	    	double scalZ = ((pylon[pylonId].vertices[i].rz - pylon[pylonId].CZ))/scrScrMl;
	    	int cX =(int)(pylon[pylonId].CX + (scrScrMl +craft.maxR) * scalX);
	    	int cZ =(int)(pylon[pylonId].CZ + (scrScrMl +craft.maxR) * scalZ);
	    	polyPylonCraft[pylonId].addPoint(cX,cZ);
	    	cX =(int)(pylon[pylonId].CX + (scrScrMl +520) * scalX);	//520:空母の半径
	    	cZ =(int)(pylon[pylonId].CZ + (scrScrMl +520) * scalZ);
	    	polyPylonShip[pylonId].addPoint(cX,cZ);
        }

        //地形の各面に落ちるパイロンの影を求める
        for(int hillId=0;hillId<hls;hillId++){
	        // This array is recreated on every call, so its counts, and the per-face arrays filled
	        // below, cover only the pylon passed in.
	        pylonShadowOnHlFs[hillId] = new int[hill[hillId].Fs];
	        for(int sNo1=0;sNo1<hlShadows[hillId];sNo1++){
	            // sNo1 numbers only the hill faces that have a shadow polygon; gNo is the real
	            // face number used to index the per-face arrays.
	            int gNo = hlFaceNo[hillId][sNo1];
				// These arrays hold at most 40 entries. A hill face hit by more shadow polygons
				// from this pylon runs past their end.
				int[] buff = new int[40];
				int[] gid = new int[40];
	            for(int sNo2=0;sNo2<pylonShadows[pylonId];sNo2++){
	            	Rectangle txqp = new Rectangle(polyPylonShadow[pylonId][sNo2].getBounds());
	            	Rectangle txpq = new Rectangle(areaHlAllShadow[hillId].getBounds());
	            	// This is a coarse test against the whole hill first. Each side is tested
	            	// against the other's bounding rectangle, so a pass means only that they may
	            	// overlap.
	            	if(polyAllHl[hillId].intersects(txqp) && polyPylonShadow[pylonId][sNo2].intersects(txpq) ){ //地形全体との交差
	                	Rectangle p1 = new Rectangle(polyHlShadow[hillId][sNo1].getBounds());
	 					if(polyHlShadow[hillId][sNo1].intersects(txqp) && polyPylonShadow[pylonId][sNo2].intersects(p1)){	//地形の面との交差
	            			buff[pylonShadowOnHlFs[hillId][gNo]]=pylonId;
	            			gid[pylonShadowOnHlFs[hillId][gNo]]=pylonFaceNo[pylonId][sNo2];
	            			pylonShadowOnHlFs[hillId][gNo]++;
	             		}
	                }
	            }

	            if(pylonShadowOnHlFs[hillId][gNo]>0){
	            	isExistPylonShadowOnHl[hillId][gNo]=true;
	                int buff2L = pylonShadowOnHlFs[hillId][gNo];
	                pylonShadowOnHlPylonNo[hillId][gNo]=new int[buff2L];
	                System.arraycopy(buff,0,pylonShadowOnHlPylonNo[hillId][gNo],0,buff2L);
	                pylonShadowOnHlFaceNo[hillId][gNo]=new int[buff2L];
	                System.arraycopy(gid,0,pylonShadowOnHlFaceNo[hillId][gNo],0,buff2L);
	            }
		    }
        }
	}
	
	
	/**
	 * This gives every drawable face or effect a consecutive draw number, block by block, each
	 * block starting where the previous one ends. hls, rocks, bldgs, pylons and clouds must each
	 * be at least 1, since element [0] and element [n-1] are read. objCar and objRock must already
	 * be allocated.
	 */
	private void setStartIndex(){
		// 以下、描画用通し番号の各オブジェクトの開始番号を順に求める
    	int inx =0;
	    //1.craft
		propStartIndex = 319;
	    propProxyStartIndex = propStartIndex + craft.propFs;
	    craftDustStartIndex = propProxyStartIndex + craft.propProxyFs;
        carStartIndex = craftDustStartIndex + 1;
        wheelStartIndex = carStartIndex + 62 * Cars;    //車62面
        
        //2.地形
        hillStartIndex = new int[hls];
        // With Cars=10 the cars take 620 numbers, and the wheels 14 × 4 × 10 = 560, before the
        // hills begin.
        hillStartIndex[0] = wheelStartIndex + (14*Cars*4);    //車輪14面×4輪
        int f=0;
     	for(int hs=0;hs<hls;hs++){
		    for(int fs= 0;fs<hill[hs].Fs;fs++){
				f++;
		    }
		}
        // Maps each face, counted from the first hill face, to its hill. For hills with Fs 3 and 4
        // this gives hillStartIndex = {s, s+3} and hillFaceBelongTo = {0,0,0,1,1,1,1}.
        hillFaceBelongTo = new int[f];
        for(int fs=0;fs<hill[0].Fs;fs++){
            hillFaceBelongTo[fs] = 0;
        }
       	int lw = hill[0].Fs;
     	for(int hs=1;hs<hls;hs++){
	        hillStartIndex[hs] = hillStartIndex[hs-1]+hill[hs-1].Fs;
		    for(int fs= 0;fs<hill[hs].Fs;fs++){
		        hillFaceBelongTo[lw] = hs;
		    	lw++;
		    }
		}
        //3.岩
        rockStartIndex = new int[rocks];
        rockStartIndex[0] = hillStartIndex[hls-1]+hill[hls-1].Fs;
	    f=0;
     	for(int ks=0;ks<rocks;ks++){
		    for(int fs= 0;fs<rock[ks].Fs;fs++){
				f++;
		    }
		}
        rockFaceBelongTo = new int[f];
        for(int fs=0;fs<rock[0].Fs;fs++){
            rockFaceBelongTo[fs] = 0;
        }
       	lw = rock[0].Fs;
        for(int ks=1;ks<rocks;ks++){
	        rockStartIndex[ks] = rockStartIndex[ks-1]+rock[ks-1].Fs;
		    for(int fs= 0;fs<rock[ks].Fs;fs++){
		        rockFaceBelongTo[lw] = ks;
		    	lw++;
		    }
		}
        //4.キューブ(36個、各6面)
        cubeStartIndex = new int[36];
        cubeStartIndex[0] = rockStartIndex[rocks-1]+rock[rocks-1].Fs;
	    f=0;
     	for(int is=0;is<36;is++){
		    for(int fs= 0;fs<6;fs++){
				f++;
		    }
		}
        cubeFaceBelongTo = new int[f];
        for(int fs=0;fs<6;fs++){	//1個目
            cubeFaceBelongTo[fs] = 0;
        }
       	lw = 6;
	    for(int is = 1;is<36;is++){
	        cubeStartIndex[is] = cubeStartIndex[is-1] + 6;
		    for(int fs= 0;fs<6;fs++){
		        cubeFaceBelongTo[lw] = is;
		    	lw++;
		    }
		}
        //5.パイロン(各82面)
        pylonStartIndex = new int[pylons];
		// Cubes are a fixed 36 × 6 = 216 numbers, so the pylons start 216 after cubeStartIndex[0].
		pylonStartIndex[0]=cubeStartIndex[35]+6;
	    f=0;
     	for(int ps=0;ps<pylons;ps++){
		    for(int fs= 0;fs<82;fs++){
				f++;
		    }
		}
        pylonFaceBelongTo = new int[f];
        for(int fs=0;fs<82;fs++){	//1個目
            pylonFaceBelongTo[fs] = 0;
        }
       	lw = 82;
     	for(int ps=1;ps<pylons;ps++){
	        pylonStartIndex[ps] = pylonStartIndex[ps-1]+82;
		    for(int fs= 0;fs<82;fs++){
		        pylonFaceBelongTo[lw] = ps;
		    	lw++;
		    }
		}
         
		//6.建物
		bldgStartIndex = new int[bldgs];
		bldgStartIndex[0]=pylonStartIndex[pylons-1]+82;
	    f=0;
     	for(int bs=0;bs<bldgs;bs++){
		    for(int fs= 0;fs<bldg[bs].Fs;fs++){
				f++;
		    }
		}
        bldgFaceBelongTo = new int[f];
        for(int fs=0;fs<bldg[0].Fs;fs++){	//1個目
            bldgFaceBelongTo[fs] = 0;
        }
       	lw = bldg[0].Fs;
     	for(int bs=1;bs<bldgs;bs++){
	        bldgStartIndex[bs] = bldgStartIndex[bs-1]+bldg[bs-1].Fs;
		    for(int fs= 0;fs<bldg[bs].Fs;fs++){
		        bldgFaceBelongTo[lw] = bs;
		    	lw++;
		    }
		}
		//box(面別)
		boxStartIndex = bldgStartIndex[bldgs-1] + bldg[bldgs-1].Fs;
		// Box faces are grouped by side. boxFaceBelongTo holds the side 0..5, not an object
		// number.
		boxFaceStartIndex[0] = bldgStartIndex[bldgs-1] + bldg[bldgs-1].Fs;
		for(int fs= 1;fs<6;fs++){
			boxFaceStartIndex[fs] = boxFaceStartIndex[fs-1]+box.Fs[fs-1];
		}
        f = 0;
        for(int fs= 0;fs<6;fs++){
           	for(int fb = 0;fb<box.Fs[fs];fb++){
	            f++;
	        }
	    }
	    boxFaceBelongTo = new int[f];
        f = 0;
        for(int fs= 0;fs<6;fs++){
           	for(int fb = 0;fb<box.Fs[fs];fb++){
		        boxFaceBelongTo[f] = fs;
		    	f++;
		    }
		}
		 
		//7.空母、StartFace、Finish、arrow
		shipStartIndex = boxFaceStartIndex[5]+box.Fs[5] ;
		startStartIndex = shipStartIndex + 188;		//空母の面数
		finishStartIndex = startStartIndex + 5;		//StartFaceの面数
		arrowStartIndex = finishStartIndex + 12;	//Finishの面数
		//8.エフェクト
		onCrSSStartIndex = arrowStartIndex + 2;		//arrowの面数
		onCraftExplStartIndex = onCrSSStartIndex+1;
		onCraftSmokeStartIndex = onCraftExplStartIndex + 10;
		onShipExplStartIndex = onCraftSmokeStartIndex + 10;
		onShipSmokeStartIndex = onShipExplStartIndex + 10;
		onGrndExplStartIndex = onShipSmokeStartIndex + 10;
		onGrndSmokeStartIndex = onGrndExplStartIndex + 10;

		onHillExplStartIndex = onGrndSmokeStartIndex+10;
		onHillSmokeStartIndex = onHillExplStartIndex+6;
		onBldgExplStartIndex = onHillSmokeStartIndex+6;
		onBldgSmokeStartIndex = onBldgExplStartIndex+5;
		onBoxExplStartIndex = onBldgSmokeStartIndex+5;
		onBoxSmokeStartIndex = onBoxExplStartIndex+5;

        //9.cloud 
		cloudStartIndex = new int[clouds];
		cloudStartIndex[0] = onBoxSmokeStartIndex+5;
	    f=0;
     	for(int cs=0;cs<clouds;cs++){
		    for(int fs= 0;fs<cloudElems[cs];fs++){
				f++;
		    }
		}
        cloudElemBelongTo = new int[f];
        for(int fs=0;fs<cloudElems[0];fs++){
            cloudElemBelongTo[fs] = 0;
        }
       	lw = cloudElems[0];
        for(int cs=1;cs<clouds;cs++){
	        cloudStartIndex[cs] = cloudStartIndex[cs-1]+cloudElems[cs-1];
		    for(int fs= 0;fs<cloudElems[cs];fs++){
		        cloudElemBelongTo[lw] = cs;
		    	lw++;
		    }
		}
		
		//10. 一次元ソート用
		objs =cloudStartIndex[clouds-1]+cloudElems[clouds-1];
		objDisp = new int[objs];
		objDistance = new int[objs];
		oDepth = new ObjDepth[objs];
		objVisible = new boolean[objs];
		for(int is = 0;is<objs;is++){
			objDisp[is] = is;
		}
		//オブジェクト番号の割り当て
		objHL = new int[hls];
		objBldg = new int[bldgs];
		objPylon = new int[pylons];
		// Object numbers are separate from draw numbers: craft 0, cars 1..Cars, then hills, rocks,
		// buildings, pylons, ship and finally one shared number for everything else.
		int obj = 0;
		objCraft =  0;
		for(int cs=0;cs<Cars;cs++){
			obj++;
		    objCar[cs] = obj;
		}
		for(int hs=0;hs<hls;hs++){
			obj++;
		    objHL[hs] = obj;
		}
		for(int rs=0;rs<rocks;rs++){
			obj++;
		    objRock[rs] = obj;
		}
		for(int bs=0;bs<bldgs;bs++){
			obj++;
		    objBldg[bs] = obj;
		}
		for(int ps=0;ps<pylons;ps++){
			obj++;
		    objPylon[ps] = obj;
		}
		obj++;
		objShip = obj;
		obj++;
		objOthers = obj;
    }

	
	public boolean getReady(){
		return isLoaded;
	}
	public void replayMidi(){
		if(isBGM && isAppRunning){
			if(gameStatus==2){
				MidiEngine.play(1);
			}else if((gameStatus==0)||(gameStatus==0)){
				MidiEngine.play(0);
			}
		}
	}

    public void focus() {
    }
    
    /**
     * Overwrites info.txt in the working directory with one line of comma-separated key=value
     * pairs, ending in a comma. An IOException is only printed, and focus is requested either way.
     */
    void setCookie(){
		try{
			BufferedWriter bw = new BufferedWriter(new FileWriter("info.txt"));
			String s=""; 
			s="bgm="+c_BGM;
			s+=",sound="+c_Sound;
			s+=",width="+userPanelWIDTH+",height="+userPanelHEIGHT;
			s+=",prevscore="+c_PrevScore+",prevdate="+c_PrevDay+",prevtime="+c_PrevTime;
			s+=",hiscore="+c_HiScore+",hidate="+c_HiScDay+",hitime="+c_HiScTime+",";
			bw.write(s);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		requestFocusInWindow();
    }
    
    
}
