import java.awt.Polygon;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.Random;
import javax.swing.JPanel;

//メインパネルクラス
public class MainPanel extends JPanel
                implements    Runnable, MouseListener, KeyListener,ActionListener,
                              ItemListener,ComponentListener{
  /**
   * Every pixAll write is guarded by contains on this polygon, except the centre pixel in
   * paintCloud, so the polygon has to lie inside the stageW-wide image.
   */
  private Polygon polyScrn;                  //スクリーンポリゴン
  /**
   * Pixels are stored row by row at index y * stageW + x, with red, green and blue in the low
   * three bytes; the blend code always writes the top byte as zero.
   */
  private int[] pixAll;                      //イメージの全ピクセル値
  
  //車関係
  private int Cars = 10;                     //車の台数
  private Car[] car;                         //車
  
  //矢印関係
  private Arrow arrow = new Arrow(4.0, 4.0, 0xff0000, 0xffffff); //矢印
  
  //クラフト関係
  private Craft craft = new Craft(0.25);     //クラフト
  private double craftVel;                   //クラフトの速度
  private boolean isCraftCtrl;               //クラフト操作可能かどうか
  private double[] craftDustLX;              //左ダスト座標x
  private double[] craftDustLY;              //左ダスト座標y
  private double[] craftDustLZ;              //左ダスト座標z
  private double[] craftDustRX;              //右ダスト座標x
  private double[] craftDustRY;              //右ダスト座標y
  private double[] craftDustRZ;              //右ダスト座標z
  private int[] craftDustSize;               //ダストの大きさ
  private int craftDusts;                    //ダストの数
  private double craftDustBlur;              //ダストの濃さ
  private double craftDustPPR;               //ダストの描画倍率
  private int craftPos;                      //クラフトのポジション
  
  //視点関係
  private int eyeRelX;                       //クラフトに対する視点の相対座標x
  private int eyeRelY;                       //クラフトに対する視点の相対座標y
  private int eyeRelZ;                       //クラフトに対する視点の相対座標z
  private double eyeDepression;              //俯角
  
  //パイロン関係
  private int pylons;                        //パイロンの数
  private boolean[] isPylonCut;              //パイロンを通過したかどうか
  private Pylon[] pylon;                     //パイロン
  private boolean[] isIncline;               //パイロンが傾いているかどうか
  private double[] pylonBeta;                //パイロンのβ
  private int arCubeP;                       //チェック箇所のパイロン
  
  //飛行船関係
  private AirShip ship;                      //飛行船
  private double shipVel;                    //艦の速度
  private double properShipVel;              //適正な艦の次の速度
  private double shipAlphaV;                 //αの変化量
  private double shipBetaV;                  //βの変化量
  private double shipGanmaV;                 //γの変化量
  private boolean isNearShipBldg;            //近接ビル標識状態
  private int nearShipBldg;                  //近接ビル
  private int shipPos;                       //艦のポジション
  private boolean isShipAlive;               //艦が生きているかどうか
  private boolean isShipGo;                  //艦が動いているかどうか
  
  //スモークスクリーン関係
  private boolean isSmokeScreen;             //スモークスクリーンを出すかどうか
  private boolean isSSStop;                  //スモークスクリーン停止フラグ
  
  //キー関係
  private boolean isKeyLeft;                 //左キー
  private boolean isKeyRight;                //右キー
  private boolean isKeyUp;                   //上キー
  private boolean isKeyDown;                 //下キー
  private boolean isKeyEven;                 //キー同時押し

  //レース関係
  private boolean isTest;                    //テストレースかどうか
  private boolean isPrologue;                //プロローグ中かどうか
  private boolean isAccident;                //事故フラグ
  
  //タイムアタック関係
  private int passCount;                     //パス数
  private long endTime;                      //終了時刻
  private int addTime;                       //追加時間
  private boolean isRedTime5;                //赤タイムフラグ(5秒)
  private boolean isRedTime14;               //赤タイムフラグ(残り14秒)
  private boolean isGoal;                    //ゴールフラグ

  //射影関係
  private int stageW;                        //ステージの幅
  /**
   * Added to projected coordinates to turn view-centred positions into image positions.
   */
  private int gcx;                           //ステージの描画中心x座標
  private int gcy;                           //ステージの描画中心y座標
  
  //雲関係
  private int[][] cloudCol;                  //色
  private int[][] cloudSX;                   //座標x
  private int[][] cloudSY;                   //座標y
  private int[][] cloudSR;                   //座標半径
  
  //乱数
  private static final Random rand = new Random();  //乱数

  /**
   *ダストパーティクル描画メソッド
   */
  private void paintDust(){
    // Draws each dust particle as a square splat tinted toward (255, 204, 170) that fades ring by
    // ring away from its centre.
    Projector pro = new Projector();
    // Each particle drawn inside the screen multiplies this weight by 0.8, so with a blur of 1.0
    // the first three visible particles start at 1.0, 0.8 and 0.64.
    double dWeight = craftDustBlur;
    
    // Runs up to craftDusts inclusive, so every dust array needs at least craftDusts + 1 entries.
    for(int i = 0; i <= craftDusts; i++){
      // On a given frame each index draws either its left or its right point, never both.
      if(intRand(2) == 0){
        // Returning ends the whole pass, so no later particle is drawn once one fails to project.
        if(!pro.displayPos(craftDustLX[i],craftDustLY[i],craftDustLZ[i])){
          return;                        //描画対象外の場合は抜ける
        }
      }else{
        if(!pro.displayPos(craftDustRX[i],craftDustRY[i],craftDustRZ[i])){
          return;                        //描画対象外の場合は抜ける
        }
      }
      int gx = pro.dcx + gcx;
      int gy = pro.dcy + gcy;
      if(polyScrn.contains(gx,gy)){
        //中心点の描画
        int dSize = (int)(craftDustSize[i] * craftDustPPR);
        // This is the drop in weight per ring: weight 0.8 with dSize 4 gives 0.2, so rings 1 to 3
        // use 0.6, 0.4 and 0.2. With dSize 0 or 1 the ring loop never runs and this value is not
        // used.
        double dWeight2 = dWeight / dSize; 
        double dWeight0 = dWeight; 
        // The decay applies only to particles whose centre lands inside polyScrn; particles that
        // project outside it leave the weight unchanged.
        dWeight *= 0.8;
        double dKeep0 = 1 - dWeight0;
        int p = gy * stageW + gx;
        int r = (int)(dWeight0 * 255 + ((pixAll[p] >> 16) & 0xff) * dKeep0);
        int g = (int)(dWeight0 * 204 + ((pixAll[p] >> 8) & 0xff) * dKeep0);
        int b = (int)(dWeight0 * 170 + (pixAll[p] & 0xff) * dKeep0);
        // Each channel is capped at 255 before packing so it cannot spill into the next byte.
        pixAll[p] = ((r > 255)? 255: r) << 16 | ((g > 255)? 255: g) << 8 |
                                               ((b > 255)? 255: b); 
                                   //指定座標に描く
        int weightRank = 1;
        // Ring weightRank is the square border at that distance. Each of its four sides covers 2 *
        // weightRank pixels starting from a different corner, so all 8 * weightRank ring pixels
        // are blended exactly once.
        while(weightRank < dSize){
          dWeight0 -= dWeight2;
          dKeep0 = 1 - dWeight0;
          double rWeight0 = dWeight0 * 255;
          double gWeight0 = dWeight0 * 204;
          double bWeight0 = dWeight0 * 170;
          //外周の各辺を処理する
          for(int I = 0; I < 2 * weightRank; I++){
            //上段を処理する
            int x = gx - weightRank + 1 + I;
            int y = gy - weightRank;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              r = (int)(rWeight0 + ((pixAll[p] >> 16) & 0xff) * dKeep0);
              g = (int)(gWeight0 + ((pixAll[p] >> 8) & 0xff) * dKeep0);
              b = (int)(bWeight0 + (pixAll[p] & 0xff) * dKeep0);
              pixAll[p] = ((r > 255)? 255: r) << 16 | ((g > 255)? 255: g) << 8 |
                                                      ((b > 255)? 255: b);
                                       //指定座標に描く
            }
              //下段を処理する
            x = gx + weightRank - 1 - I;
            y = gy + weightRank;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              r = (int)(rWeight0 + ((pixAll[p] >> 16) & 0xff) * dKeep0);
              g = (int)(gWeight0 + ((pixAll[p] >> 8) & 0xff) * dKeep0);
              b = (int)(bWeight0 + (pixAll[p] & 0xff) * dKeep0);
              pixAll[p] = ((r > 255)? 255: r) << 16 | ((g > 255)? 255: g) << 8 |
                                                      ((b > 255)? 255: b);
                                       //指定座標に描く
            }
              //左段を処理する
            x = gx - weightRank;
            y = gy + weightRank - 1 - I;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              r = (int)(rWeight0 + ((pixAll[p] >> 16) & 0xff) * dKeep0);
              g = (int)(gWeight0 + ((pixAll[p] >> 8) & 0xff) * dKeep0);
              b = (int)(bWeight0 + (pixAll[p] & 0xff) * dKeep0);
              pixAll[p] = ((r > 255)? 255: r) << 16 | ((g > 255)? 255: g) << 8 |
                                                      ((b > 255)? 255: b);
                                       //指定座標に描く
            }
              //右段を処理する
            x = gx + weightRank;
            y = gy - weightRank + 1 + I;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              r = (int)(rWeight0 + ((pixAll[p] >> 16) & 0xff) * dKeep0);
              g = (int)(gWeight0 + ((pixAll[p] >> 8) & 0xff) * dKeep0);
              b = (int)(bWeight0 + (pixAll[p] & 0xff) * dKeep0);
              pixAll[p] = ((r > 255)? 255: r) << 16 | ((g > 255)? 255: g) << 8 |
                                                      ((b > 255)? 255: b);
                                       //指定座標に描く
            }
          }
          weightRank++;
        }
      }
    }       
  }
      
  /**
   *ダスト描画メソッド
   *@param dustX 描画中心x座標
   *@param dustY 描画中心y座標
   *@param stepSum 描画ステップ数(半径)
   *@param r 赤成分
   *@param g 緑成分
   *@param b 青成分
   *@param stepRate 中心の重み
   */
  private void paintDust(int dustX, int dustY, int stepSum,
                         int r, int g, int b, double stepRate){
    //範囲外チェック
    if(stepSum == 0){
      // Returning here keeps weight[0] from being read on empty arrays. stepSum must not be
      // negative, since the array creation below would throw outside the try.
      return;
    }
    // Only the centre is tested here and ring pixels are tested one by one below. A splat near the
    // edge is therefore clipped, and it is dropped only when its centre is off screen.
    if(!polyScrn.contains(dustX,dustY)){
      return;
    }
    //各ステップに対して比率を準備する
    double weight[] = new double[stepSum];
    double keep[] = new double[stepSum];
    double cutW[] = new double[stepSum];
    double cutK[] = new double[stepSum];

    for(int step = 0; step < stepSum; step++){
      // The weight falls linearly from stepRate at the centre to stepRate / stepSum. For example,
      // stepSum 4 and stepRate 1 give 1, 0.75, 0.5 and 0.25.
      weight[step] = (stepSum - step) * stepRate / stepSum; 
      keep[step] = 1 - weight[step];
      cutW[step] = (stepSum - step) * stepRate / (stepSum * 2); 
      cutW[step] = (cutW[step] > 1)? 1: cutW[step];
      cutK[step] = 1 - cutW[step];
    }
    //中心点の描画をする
    int p = dustY * stageW + dustX;
    // An index outside pixAll ends the splat after printing the trace, and pixels already blended
    // keep their new values.
    try{
      int rr = (int)(r * weight[0] + ((pixAll[p] >> 16) & 0xff) * keep[0]);
      int gg = (int)(g * weight[0] + ((pixAll[p] >> 8) & 0xff) * keep[0]);
      int bb = (int)(b * weight[0] + (pixAll[p] & 0xff) * keep[0]);
      pixAll[p] = ((rr > 255)? 255: rr) << 16 | ((gg > 255)? 255: gg) << 8 |
                                                ((bb > 255)? 255: bb);
                                       //指定座標に描く
      //外周を一段ずつ処理する
      for(int rank = 1; rank < stepSum; rank++){
        // Each side of ring rank covers 2 * rank pixels, as in the ring loop of paintDust().
        for(int I = 0; I < 2 * rank; I++){
          int offset = -rank + 1 + I;
          // The four pixels handled per offset are 90-degree turns of one another about the
          // centre, so the rank0 taken from the top-row point serves all four. Pixels whose rank0
          // is stepSum or more are skipped, so the splat is bounded by rank0 rather than by ring
          // number.
          int rank0 = (int)distancePP(offset, -rank, 0);

          //範囲内の処理を行う
          if(rank0 < stepSum){
            double rank0RW = r * weight[rank0];
            double rank0GW = g * weight[rank0];
            double rank0BW = b * weight[rank0]; 
            double rank0RK = r * cutW[rank0];
            double rank0GK = g * cutW[rank0];
            double rank0BK = b * cutW[rank0]; 
            //上段を処理する
            int x1 = dustX + offset;
            int y1 = dustY - rank;
            if(polyScrn.contains(x1,y1)){
              p = y1 * stageW + x1;
              rr = (int)(rank0RW + ((pixAll[p] >> 16) & 0xff) * keep[rank0]);
              gg = (int)(rank0GW + ((pixAll[p] >> 8) & 0xff) * keep[rank0]);
              bb = (int)(rank0BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rr > 255)? 255: rr) << 16 | ((gg > 255)? 255: gg) << 8 |
                                                      ((bb > 255)? 255: bb);
                                       //指定座標に描く
            }
            //下段を処理する
            x1 = dustX - offset;
            y1 = dustY + rank;
            if(polyScrn.contains(x1,y1)){
              p = y1 * stageW + x1;
              rr = (int)(rank0RW + ((pixAll[p] >> 16) & 0xff) * keep[rank0]);
              gg = (int)(rank0GW + ((pixAll[p] >> 8) & 0xff) * keep[rank0]);
              bb = (int)(rank0BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rr > 255)? 255: rr) << 16 | ((gg > 255)? 255: gg) << 8 |
                                                      ((bb > 255)? 255: bb);
                                       //指定座標に描く
            }
            //左段を処理する
            x1 = dustX - rank;
            y1 = dustY - offset;
            if(polyScrn.contains(x1,y1)){
              p = y1 * stageW + x1;
              rr = (int)(rank0RW + ((pixAll[p] >> 16) & 0xff) * keep[rank0]);
              gg = (int)(rank0GW + ((pixAll[p] >> 8) & 0xff) * keep[rank0]);
              bb = (int)(rank0BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rr > 255)? 255: rr) << 16 | ((gg > 255)? 255: gg) << 8 |
                                                      ((bb > 255)? 255: bb);
                                       //指定座標に描く
            }
            //右段を処理する
            x1 = dustX + rank;
            y1 = dustY + offset;
            if(polyScrn.contains(x1,y1)){
              p = y1 * stageW + x1;
              rr = (int)(rank0RW + ((pixAll[p] >> 16) & 0xff) * keep[rank0]);
              gg = (int)(rank0GW + ((pixAll[p] >> 8) & 0xff) * keep[rank0]);
              bb = (int)(rank0BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rr > 255)? 255: rr) << 16 | ((gg > 255)? 255: gg) << 8 |
                                                      ((bb > 255)? 255: bb);
                                       //指定座標に描く
            }
          }
        }
      }
    }catch(ArrayIndexOutOfBoundsException ex){
      ex.printStackTrace();
    }        
  }
      
  /**
   *雲描画メソッド
   *@param cloud 雲の番号
   *@param puff 雲を構成する塊の番号
   *@param density 濃さ(1以上は1とする)
   */
  private void paintCloud(int cloud, int puff, double density){
    int radius = cloudSR[cloud][puff];
    int cx = cloudSX[cloud][puff];
    int cy = cloudSY[cloud][puff];
    // >> binds tighter than &, so this reads as (col >> 16) & 0xff.
    int rr = cloudCol[cloud][puff] >> 16 & 0xff;
    int gg = cloudCol[cloud][puff] >> 8 & 0xff;
    int bb = cloudCol[cloud][puff] & 0xff;
    //各ステップに対して比率を準備する
    double weight[] = new double[radius];
    double keep[] = new double[radius];
    // Density above 1 is treated as 1, so no weight exceeds 1 and keep is never negative.
    double alpha = (density < 1.0)? density: 1.0;
    for(int step = 0; step < radius; step++){
      // For example, radius 4 with density 0.5 gives weights 0.5, 0.375, 0.25 and 0.125 from the
      // centre outward.
      weight[step] = (double)(radius - step) / radius * alpha;
      keep[step] = 1 - weight[step];
    }
    try{
      //中心点を描く
      int p = cy * stageW + cx;
      // The centre is not tested against polyScrn, and an out-of-range index is caught below. A
      // radius of 0 also ends here, because weight is empty.
      int rwv = (int)(rr * weight[0] + (pixAll[p] >> 16 & 0xff) * keep[0]);
      int gwv = (int)(gg * weight[0] + (pixAll[p] >> 8 & 0xff) * keep[0]);
      int bwv = (int)(bb * weight[0] + (pixAll[p] & 0xff) * keep[0]);
      pixAll[p] = ((rwv > 255)? 255: rwv) << 16 | ((gwv > 255)? 255: gwv) << 8 |
                                                  ((bwv > 255)? 255: bwv); 
                                       //指定座標に描く
      //外周を一段ずつ処理する
      for(int rank = 1; rank < radius; rank++){
        for(int I = 0; I < 2 * rank; I++){
          // This uses the same rotation sharing as paintDust(int...): one value serves all four
          // turned pixels.
          int rank0 = (int)distancePP(-rank + 1 + I, -rank, 0);
          //縁をランダムにぼかす
          if(rank0 < radius - intRand(radius) / 4){
            double RW = rr * weight[rank0];
            double GW = gg * weight[rank0];
            double BW = bb * weight[rank0];
            //上段を処理する
            int x = cx - rank + 1 + I;
            int y = cy - rank;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              rwv = (int)(RW + (pixAll[p] >> 16 & 0xff) * keep[rank0]);
              gwv = (int)(GW + (pixAll[p] >> 8 & 0xff) * keep[rank0]);
              bwv = (int)(BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rwv > 255)? 255: rwv) << 16 | ((gwv > 255)? 255: gwv) << 8 |
                                                          ((bwv > 255)? 255: bwv);
                                       //指定座標に描く
            }
            //下段を処理する
            x = cx + rank - 1 - I;
            y = cy + rank;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              rwv = (int)(RW + (pixAll[p] >> 16 & 0xff) * keep[rank0]);
              gwv = (int)(GW + (pixAll[p] >> 8 & 0xff) * keep[rank0]);
              bwv = (int)(BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rwv > 255)? 255: rwv) << 16 | ((gwv > 255)? 255: gwv) << 8 |
                                                          ((bwv > 255)? 255: bwv);
                                       //指定座標に描く
            }
            //左段を処理する
            x = cx - rank;
            y = cy + rank - 1 - I;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              rwv = (int)(RW + (pixAll[p] >> 16 & 0xff) * keep[rank0]);
              gwv = (int)(GW + (pixAll[p] >> 8 & 0xff) * keep[rank0]);
              bwv = (int)(BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rwv > 255)? 255: rwv) << 16 | ((gwv > 255)? 255: gwv) << 8 |
                                                          ((bwv > 255)? 255: bwv);
                                       //指定座標に描く
            }
            //右段を処理する
            x = cx + rank;
            y = cy - rank + 1 + I;
            if(polyScrn.contains(x,y)){
              p = y * stageW + x;
              rwv = (int)(RW + (pixAll[p] >> 16 & 0xff) * keep[rank0]);
              gwv = (int)(GW + (pixAll[p] >> 8 & 0xff) * keep[rank0]);
              bwv = (int)(BW + (pixAll[p] & 0xff) * keep[rank0]);
              pixAll[p] = ((rwv > 255)? 255: rwv) << 16 | ((gwv > 255)? 255: gwv) << 8 |
                                                          ((bwv > 255)? 255: bwv);
                                       //指定座標に描く
            }
          }
        }
      }
    }catch(ArrayIndexOutOfBoundsException ex){
      ex.printStackTrace();
    }        
  }

  /**
   *イニシャル処理のメソッド(レースのスタート時に呼ばれる)
   */
  private void initStage(){
    //テストレースではないように設定
    isTest = false;
    
    //スコア関係の初期化
    addTime = 0;
    // This is a per-race reset. Pylon positions, eye offsets and clouds keep their current values.
    isRedTime14 = false;
    isRedTime5 = false;
    passCount = 0;
    isGoal = false;
    isAccident = false;
    isKeyRight = false;
    isKeyLeft = false;
    isKeyDown = false;
    isKeyUp = false;
    isKeyEven = false;

    //パイロンに関する初期化
    arCubeP = 0;                   //チェック箇所を最初のパイロンに設定する
    // The arrow sits at pylon 0's X, midway between pylons 0 and 1 in Z, so at least two pylons
    // must exist.
    arrow.CX = pylon[0].CX; 
    arrow.CY = 10;
    arrow.CZ = (pylon[0].CZ + pylon[1].CZ) / 2.0;
    arrow.beta = Math.PI; 
    arrow.ganma = Math.PI / 9;
    arrow.vtxPos();                //頂点位置をセットする
    // All cut flags are cleared. Pylons 0 and 1 are then rebuilt from their current CX and CZ, so
    // they keep their positions and only their other state resets.
    for(int i = 0; i < pylons; i++){
      isPylonCut[i] = false;
    }
    
    //最初のパイロンを初期状態にセットする
    pylon[0] = new Pylon(0,
                         pylonCol(0),
                         isIncline[0],
                         pylon[0].CX,
                         pylon[0].CZ,
                         pylonBeta[0]);
    //２番目のパイロンを初期状態にセットする
    pylon[1] = new Pylon(1,
                         pylonCol(1),
                         isIncline[1],
                         pylon[1].CX,
                         pylon[1].CZ, 
                         pylonBeta[1]);
    //クラフトに関する初期化
    isCraftCtrl = true;                                //クラフト操作可能
    // The craft starts 10000 units along X from pylon 0, on the same Z.
    craft.CX = pylon[0].CX + 10000.0;                  //初期位置
    craft.CZ = pylon[0].CZ;                            //初期位置
    craft.alpha = craft.alphaBase = craft.alphaSum = 0.0; //αの初期化
    craft.cosAlpha = 1.0;
    craft.sinAlpha = 0.0;
    // A beta of -π gives vecX = -1 and vecZ ≈ 0, so the craft faces along -X toward pylon 0. The
    // cos and sin fields around it are set by hand to match an angle of 0.
    craft.beta = -Math.PI;                                //β＝-πとする
    craft.vecX = Math.cos(craft.beta);
    craft.vecZ = -Math.sin(craft.beta);
    craft.ganma = craft.ganmaBase = craft.ganmaSum = 0.0; //γの初期化
    craft.cosGanma = 1.0;
    craft.sinGanma = 0.0;
    craftVel = 0.0;                           //速度の初期化
    craftPos = 0;                             //初期ポジションを'0'にセットする
    isSmokeScreen = false;                    //スモークスクリーンを出さない
    isSSStop = false;
    craft.isReverse = craft.isGanmaReverse = craft.isAlphaReverse = false;

    //飛行船に関する初期化
    isShipAlive = true;                //艦は生きている
    shipPos = 4;                       //初期ポジションを'4'にセットする
    ship.CX = 0.0;                     //初期座標X
    ship.CY = 4000.0;                  //初期座標Y
    ship.CZ = 10000.0;                 //初期座標Z
    ship.alpha = 0.0;                  //αの初期化
    // The ship gets a fresh random heading in [0, 2π) every race.
    ship.beta = rand.nextDouble() * Math.PI * 2.0;//β
    ship.ganma = 0.0;                  //γの初期化
    shipAlphaV = 0.0;                  //αの初期化
    shipBetaV = 0.0;                   //βの初期化
    shipGanmaV = 0.0;                  //γの初期化
    shipVel = 36.0;                    //初期速度
    isShipGo = true;                   //艦は動いている
    properShipVel = shipVel;           //適正な艦の次の速度
    isNearShipBldg = false;            //近接ビル標識状態を解除する
    nearShipBldg = -1;                 //近接ビル(どこにも近接していない)

    //レース情報に関する初期化
    endTime = 0;

    // Car i starts at X = i * 200 and Z = -4000, so car must hold at least Cars entries.
    for(int i = 0; i < Cars; i++){
      car[i].CX = i * 200;             //初期座標X
      car[i].CY = 9.0;                 //初期座標Y
      car[i].CZ = -4000.0;             //初期座標Z
      car[i].carAlpha = car[i].carAlphaBase = car[i].carAlphaSum = 0; //αの初期化
      car[i].carCosAlpha = 1.0;
      car[i].carSinAlpha = 0.0;
      // 3π/2 gives vecX ≈ 0 and vecZ = 1, so every car faces +Z.
      car[i].carBeta = 3 * Math.PI / 2;                               //β＝3π/2とする
      car[i].carVecX = Math.cos(car[i].carBeta);
      car[i].carVecZ = -Math.sin(car[i].carBeta);
      car[i].carGanma = car[i].carGanmaBase = car[i].carGanmaSum = 0.0;//γの初期化
      car[i].carCosGanma = 1.0;
      car[i].carSinGanma = 0.0;
      car[i].wheelAngle = 0.0;
      // The wheels start aligned with the body heading.
      for(int wheelCount = 0; wheelCount < 4; wheelCount++){
        car[i].wheelBeta[wheelCount] = car[i].carBeta;
      }
      car[i].carProxyVtxPos();                               //頂点位置をセットする
    }    
    //射影に関する初期化
    double rcv = -craft.vecZ;
    double cva = craft.vecX;

    Projector.alpha = 0;
    Projector.ganma = -eyeDepression;                     //初期俯角
    Projector.eyeX = eyeRelX * cva + eyeRelZ * rcv + craft.CX;
    // craft.CY is not reset in this method, so the eye height follows whatever value it already
    // holds.
    Projector.eyeY = eyeRelY + craft.CY;
    Projector.eyeZ = eyeRelX * -rcv + eyeRelZ * cva + craft.CZ;
    Projector.setScrn();

    isPrologue = false;               //プロローグ中ではない
  }
}
