import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.util.Random;
import javax.swing.JPanel;

public class MainPanel extends JPanel
implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, ComponentListener
{
	private Polygon polyScrn;
	private Polygon polyFaceOnScrn;
	private Rectangle rectFaceOnScrn;
	private int[] pixAll;
    /**
     * Light direction (1, -1, -1) scaled to unit length.
     */
    private final double RayL = 1.0 / Math.sqrt(3.0);
    private final double RayM = -1.0 / Math.sqrt(3.0);
    private final double RayN = -1.0 / Math.sqrt(3.0);
	private Thread m_th;
	private int stageW;	//MainPanelの幅
	private int stageH;	//MainPanelの高さ
	private int gcx;	//MainPanelの中心X座標
	private int gcy;	//MainPanelの中心Y座標
	private int m_wait;
	private long m_lastTime;
	private static final Random rand = new Random();
	private final Projector PRJ;

	
//方向ベクトル_vで点lpVecを通る直線と点(dx, dy, dz)との距離
	double distanceLP(double[] _v, double[] lpVec, double dx, double dy, double dz){
		// t is the line parameter of the foot of the perpendicular from the point; a zero
		// direction vector divides by zero.
		double t = _v[0]*(dx - lpVec[0]) + _v[1]*(dy - lpVec[1]) + _v[2]*(dz - lpVec[2]);
		t /= (_v[0] * _v[0] + _v[1] * _v[1] + _v[2] * _v[2]);
		double x = t * _v[0] + lpVec[0];
		double y = t * _v[1] + lpVec[1];
		double z = t * _v[2] + lpVec[2];
		return distancePP(dx - x, dy - y, dz - z);
	}
	
double distanceLP(double[] _v, double lpX, double lpY, double lpZ, double dx, double dy, double dz){
double t = _v[0]*(dx - lpX) + _v[1]*(dy - lpY) + _v[2]*(dz - lpZ);
t /= (_v[0] * _v[0] + _v[1] * _v[1] + _v[2] * _v[2]);
double x = t * _v[0] + lpX;
		double y = t * _v[1] + lpY;
		double z = t * _v[2] + lpZ;
		return distancePP(dx - x, dy - y, dz - z);
}

	double distancePP(double[] v) {
		return Math.sqrt(v[0] * v[0] + v[1] * v[1]+ v[2] * v[2]);
	}
	
	/**
	 * Squares are taken in int, so a component above 46340 overflows before the root.
	 */
	double distancePP(int x, int y, int z) {
		return Math.sqrt(x * x + y * y + z * z);
	}
	
	double distancePP(double x, double y, double z) {
		return Math.sqrt(x * x + y * y + z * z);
	}
	
	double distancePP(double[] A, double[] B) {
		return Math.sqrt((A[0] - B[0])*(A[0] - B[0])+(A[1] - B[1])*(A[1] - B[1])+(A[2] - B[2])*(A[2] - B[2]));
	}
	
	double distancePP(int[] A, int[] B) {
		return Math.sqrt((A[0] - B[0])*(A[0] - B[0])+(A[1] - B[1])*(A[1] - B[1])+(A[2] - B[2])*(A[2] - B[2]));
	}
	
	private double corrAngle180(double a) {
		// Only one 2π turn is removed or added, so inputs beyond ±3π stay out of range.
		if(a > Math.PI) return (a - 2 * Math.PI);
		else if(a < -Math.PI) return (a + 2 * Math.PI);
		else return a;
	}
	
	private double corrAngle360(double a) {
		if(a > Math.PI * 2) return (a - 2 * Math.PI);
		else if(a < 0) return (a + 2 * Math.PI);
		else return a;
	}

	//FPYの符号により0～2πの範囲で返すarccos
	private double aCos(double M, double Rad, double FPY) {
		// acos covers 0 to π; a positive FPY mirrors the result into π to 2π. M / Rad outside -1
		// to 1 gives NaN.
		return FPY > 0 ? 2.0 * Math.PI - Math.acos(M / Rad) : Math.acos(M / Rad);
	}
	
	/**
	 * Integer.MIN_VALUE stays negative, since its negation overflows.
	 */
	private static final int abs(int p) {
		return p > 0 ? p : -p;
	}
	
	private static final double abs(double p) {
		return p > 0 ? p : -p;
	}
	
	/**
	 * nextInt() % p lies in -(p-1)..p-1, so negating negatives gives 0..p-1; p of 0 throws
	 * ArithmeticException.
	 */
	private static final int intRand(int p) {	//0 <= ret <= p - 1
		int ret = rand.nextInt() % p;
		return ret < 0 ? -ret : ret;
	}
	
	private final synchronized void sleepThread() {
		int t;
		Thread.yield();
		long nowTime = System.currentTimeMillis();
		// Sleeps whatever is left of m_wait milliseconds since the previous call; when the frame
		// is already late it still sleeps 1 ms. Interrupts are ignored.
		t = (int)(m_wait - (nowTime - m_lastTime));
		if(t>0) {
			try { Thread.sleep(t); }
			catch (InterruptedException e) { }
		}
		else {
			try { Thread.sleep(1); }
			catch (InterruptedException e) { }
		}
		m_lastTime = System.currentTimeMillis();
	}
	

	public void stop() {
		m_th = null;
		MidiEngine.stop();
	}
	
	public void destroy() {
		
	}

//背景を消去せずにそのまま描画する
	public void update(Graphics g) { paint(g); }
	
	private int[] getPixels(Image img)
	{
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(img, 0); // 識別子0で画像を追加

		try
		{
			// Waiting until loading ends lets getWidth and getHeight return the real size.
			mt.waitForAll();
			mt.removeImage(img);
		}
		catch (InterruptedException e)
		{
			// Null is returned on interrupt here, on interrupt while grabbing, or when the image
			// aborted.
			return null;
		}

		int width = img.getWidth(this);  // 画像幅
		int height = img.getHeight(this); // 画像高さ
		int[] pixels = new int[width * height];
		PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);

		try
		{
			pg.grabPixels();
		}
		catch (InterruptedException e)
		{
			return null;
		}

		if ((pg.getStatus() & ImageObserver.ABORT) != 0)
		{
			return null;
		}

		return pixels;
	}

	/**
	 * The caller supplies the size, so the image is not measured; pixels come out row by row with
	 * width as the row stride.
	 */
	private int[] getPixels(Image img, int width, int height)
	{
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(img, 0); // 識別子0で画像を追加

		try
		{
			mt.waitForAll();
			mt.removeImage(img);
		}
		catch (InterruptedException e)
		{
			return null;
		}

		int[] pixels = new int[width * height];
		PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);

		try
		{
			pg.grabPixels();
		}
		catch (InterruptedException e)
		{
			return null;
		}

		if ((pg.getStatus() & ImageObserver.ABORT) != 0)
		{
			return null;
		}

		return pixels;
	}

	private void drawObj(int[] dx, int[] dy, int[] color, int x, int y, double alpha)
	{
		double accel = 1.0 - alpha;
		int vertex = color.length;
			
		for (int i = 0; i < vertex; i++)
		{
			if ((x + dx[i]) < 0 || (x + dx[i]) >= stageW) continue;
			if ((y + dy[i]) < 0) continue;
			// Breaking here ends all remaining points, so points must come in non-decreasing dy
			// order or later ones on screen are lost.
			if ((y + dy[i]) >= stageH) break;

			int p = (y + dy[i]) * stageW + (x + dx[i]);
			// Alpha 1 draws the point's color alone, alpha 0 keeps the existing pixel.
			int red = (int)(((color[i] >> 16) & 0xFF) * alpha + ((pixAll[p] >> 16) & 0xFF) * accel);
			int green = (int)(((color[i] >> 8) & 0xFF) * alpha + ((pixAll[p] >> 8) & 0xFF) * accel);
			int blue = (int)((color[i] & 0xFF) * alpha + (pixAll[p] & 0xFF) * accel);

			red = red > 255 ? 255 : red;
			green = green > 255 ? 255 : green;
			blue = blue > 255 ? 255 : blue;
			pixAll[p] = (red << 16) | (green << 8) | blue;
		}
	}

	private void drawInfo(int[] info, int x, int y, int imgW, int imgH)
	{
		for (int py = 0; py < imgH; py++)
		{
			if ((y - imgH / 2 + py) >= stageH) break;
			if ((y - imgH / 2 + py) < 0) continue;

			final int l = (y - imgH / 2 + py) * stageW;
			final int k = py * imgW;

			for (int px = 0; px < imgW; px++)
			{
				int p;

				// Zero marks a transparent pixel; any other value is copied as is, with its top
				// byte.
				if ((p = info[k + px]) == 0) continue;	//透明ピクセルは描画しない
				if ((x - imgW / 2 + px) >= stageW) break;
				if ((x - imgW / 2 + px) < 0) continue;
				if (l + (x - imgW / 2 + px) < pixAll.length)
					pixAll[l + (x - imgW / 2 + px)] = p;
			}
		}
	}

//爆発時の円の描画
	private void drawExpl(int x, int y, int size) {
		boolean stageInside = false;
		int red;
		int green;
		int blue;
		double maxDistance = 0;
		final double unitAngle = 0.17453292519943295;	//10度
		double cos;
		double sin;

		//中心位置がMainPanel内かを判定
		if (x >= 0 && x < stageW && y >= 0 && y < stageH) stageInside = true;
		else {
			//そうでなければ最長距離を予測
			maxDistance = distancePP(x - stageW / 2, 0, y - stageH / 2);
		}

		// Thirty-six rays, 10 degrees apart.
		for (int i = 0; i < 360 / 10; i++)
		{
			cos = Math.cos(unitAngle * i);
			sin = Math.sin(unitAngle * i);

			for (int j = 0; j < size; j++)
			{
				final int l = x + (int)(j * cos);
				final int m = y + (int)(j * sin);

				if (stageInside)
				{
					// A straight ray from a center inside the rectangle never re-enters it once it
					// leaves, so the first off-stage pixel ends the ray.
					if (l < 0 || l >= stageW || m < 0 || m >= stageH) break;
				}
				else
				{
					// From a center outside the stage, a ray may cross into it later, so off-stage
					// pixels are skipped; the ray stops once it is farther from the stage center
					// than its origin was.
					if (distancePP(l - stageW / 2, 0, m - stageH / 2) > maxDistance) break;
					if (l < 0 || l >= stageW || m < 0 || m >= stageH) continue;
				}

				int p = m * stageW + l;
				// Only red is raised, by 2 * (size - j), so pixels near the center brighten most.
				red = ((pixAll[p] >> 16) & 0xFF) + 2 * (size - j);
				red = red > 255 ? 255 : red;
				green = (pixAll[p] >> 8) & 0xFF;
				blue = pixAll[p] & 0xFF;
				pixAll[p] = (red << 16) | (green << 8) | blue;
			}
		}
	}

//爆発時の円の描画に濃度を加味
	private void drawExpl(int x, int y, int size, int red, int green, int blue) {
		// Needed because intRand(0) would divide by zero.
		if (size == 0) return;

		boolean stageInside = false;
		final double unitAngle = 0.17453292519943295;	//10度
		double r;
		int rnd;
		double ka;
		double maxDistance = 0;
		double cos;
		double sin;

		//中心位置がMainPanel内かを判定
		if (x >= 0 && x < stageW && y >= 0 && y < stageH) stageInside = true;
		else {
			//そうでなければ最長距離を予測
			maxDistance = distancePP(x - stageW / 2, 0, y - stageH / 2);
		}

		try {
			for (int i = 0; i < 360 / 10; i++)
			{
				cos = Math.cos(unitAngle * i);
				sin = Math.sin(unitAngle * i);
				// Each ray gets a random length from 1 to size.
				ka = intRand(size) + 1;
	
				for (int j = 0; j < ka; j++)
				{
					final int l = x + (int)(j * cos);
					final int m = y + (int)(j * sin);

					if (stageInside)
					{
						if (l < 0 || l >= stageW || m < 0 || m >= stageH) break;
					}
					else
					{
						if (distancePP(l - stageW / 2, 0, m - stageH / 2) > maxDistance) break;
						if (l < 0 || l >= stageW || m < 0 || m >= stageH) continue;
					}

					int p = m * stageW + l;
	
					// Weight falls from 1 at the center toward the tip: with ka = 4 it runs 1,
					// 0.75, 0.5, 0.25.
					r = (ka - j) / ka;

					rnd = (int)(red * r + ((pixAll[p] >> 16) & 0xFF) * (1.0 - r));
					rnd = rnd > 255 ? 255 : rnd;
					rnd = rnd << 16;
	
					int grn = (int)(green * r + ((pixAll[p] >> 8) & 0xFF) * (1.0 - r));
					grn = grn > 255 ? 255 : grn;
					grn = grn << 8;
	
					int blu = (int)(blue * r + (pixAll[p] & 0xFF) * (1.0 - r));
					blu = blu > 255 ? 255 : blu;
	
					pixAll[p] = rnd | grn | blu;						
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	private boolean paintFace(Face f, int Code, int Code2, double rate, int param) {
		final int vNUM = f.vn;
		final int[] dx = new int[vNUM];
		final int[] dy = new int[vNUM];
		// Six times rate, capped at 1: rate 0.1 gives del 0.6, a 60/40 mix of the shaded Code and
		// Code2; any rate from 1/6 up gives Code alone.
		double del = rate * 6.0;

		del = del > 1.0 ? 1.0 : del;
		
		for (int i = 0; i < vNUM; i++) {
			// If any vertex cannot be projected, the whole face is skipped.
			if (!PRJ.displayPos(f.v[i].rx, f.v[i].ry, f.v[i].rz)) return false;
			dx[i] = gcx + PRJ.dcx;
			dy[i] = gcy + PRJ.dcy;
		}

		// These fields are replaced on every call and keep the last face drawn.
		polyFaceOnScrn = new Polygon(dx, dy, vNUM);
		rectFaceOnScrn = new Rectangle(polyFaceOnScrn.getBounds());
		
		if (!polyScrn.intersects(rectFaceOnScrn)) return false;

		final int rectX = (int)(rectFaceOnScrn.getX());
		final int rectY = (int)(rectFaceOnScrn.getY());
		final int rectR = rectX + (int)(rectFaceOnScrn.getWidth());
		final int rectB = rectY + (int)(rectFaceOnScrn.getHeight());
		// Bounding box clipped to the stage so the loops stay within pixAll.
		final int _x = rectX < 0 ? 0 : rectX;
		final int _y = rectY < 0 ? 0 : rectY;
		final int right = rectR > stageW ? stageW : rectR;
		final int bottom = rectB > stageH ? stageH : rectB;

		int rGB;
		// Shade amount is (light·normal + 1) * param, so with unit normals it ranges from 0 to 2 *
		// param; it is subtracted from every channel, flooring at 0.
		int rGB2 = ((int)((RayL * f.nx + RayM * f.ny + RayN * f.nz + 1.0) * param));

		int RGB1 = (Code >> 16) & 0xff;
		RGB1 = (RGB1 > rGB2) ? RGB1 - rGB2 : 0;
		int RGB2 = (int)(RGB1 * del + ((Code2 >> 16) & 0xff) * (1.0 - del));
		rGB = RGB2 > 255 ? 255 : RGB2 << 16;
			
		int GGB1 = (Code >> 8) & 0xff;
		GGB1 = (GGB1 > rGB2) ? GGB1 - rGB2 : 0;
		int GGB2 = (int)(GGB1 * del + ((Code2 >> 8) & 0xff) * (1.0 - del));
		rGB |= GGB2 > 255 ? 255 : GGB2 << 8;

		int BGB1 = Code & 0xff;
		BGB1 = (BGB1 > rGB2) ? BGB1 - rGB2 : 0;
		int BGB2 = (int)(BGB1 * del + (Code2 & 0xff) * (1.0 - del));
		rGB |= (BGB2 > 255 ? 255 : BGB2);

		for (int y = _y; y < bottom; y++)
		{
			final int sw = y * stageW;

			for (int x = _x; x < right; x++)
			{
					if (!polyFaceOnScrn.contains(x, y)) continue;
					if (sw + x >= pixAll.length) continue;
					pixAll[sw + x] = rGB;
			}
		}
		
		return true;
	}

	//テクスチャ付きで面を描画する
	private void paintFace(Face f, double rate, int param, double[] uVec, double[] vVec, double[] basePos, int[][] texture) {
		// Unlike the flat face, rate is used directly as the weight of the texture against the
		// existing pixel.
		double del = rate > 1.0 ? 1.0 : rate;
		final int vNUM = f.vn;
		final int[] dx = new int[vNUM];
		final int[] dy = new int[vNUM];

		for (int i = 0; i < vNUM; i++) {
			if (!PRJ.displayPos(f.v[i].rx, f.v[i].ry, f.v[i].rz))return;
			dx[i] = gcx + PRJ.dcx;
			dy[i] = gcy + PRJ.dcy;
		}

		polyFaceOnScrn = new Polygon(dx, dy, vNUM);
		rectFaceOnScrn = new Rectangle(polyFaceOnScrn.getBounds());
		
		if (!polyScrn.intersects(rectFaceOnScrn)) return;

		final int rectX = (int)(rectFaceOnScrn.getX());
		final int rectY = (int)(rectFaceOnScrn.getY());
		final int rectR = rectX + (int)(rectFaceOnScrn.getWidth());
		final int rectB = rectY + (int)(rectFaceOnScrn.getHeight());
		final int _x = rectX < 0 ? 0 : rectX;
		final int _y = rectY < 0 ? 0 : rectY;
		final int right = rectR > stageW ? stageW : rectR;
		final int bottom2 = rectB > stageH ? stageH : rectB;
		final int rGB = ((int)((RayL * f.nx + RayM * f.ny + RayN * f.nz + 1.0) * param));

		int red;
		int green;
		int blue;

		for (int y = _y; y < bottom2; y++)
		{
			final int sw = y * stageW;
			final int rgy = y - gcy;

			for (int x = _x; x < right; x++)
			{
				if (!polyFaceOnScrn.contains(x, y)) continue;

				final int p = sw + x;
				final int rgx = -(x - gcx);

				//スクリーン上の点の空間座標
				final double gx = Projector.onscreenX0 + Projector.axisX_l * rgx
				 + Projector.axisY_l * rgy;
				final double gy = Projector.onscreenY0 + Projector.axisX_m * rgx
				 + Projector.axisY_m * rgy;
				final double gz = Projector.onscreenZ0 + Projector.axisX_n * rgx
				 + Projector.axisY_n * rgy;
				final double n_x = Projector.eyeX - gx;
				final double n_y = Projector.eyeY - gy;
				final double n_z = Projector.eyeZ - gz;
				//視線と面の交点
				final double s = -(f.nx * gx + f.ny * gy + f.nz * gz - f.nx * f.v[0].rx - f.ny * f.v[0].ry -
				 f.nz * f.v[0].rz)
				 / (n_x * f.nx + n_y * f.ny + n_z * f.nz);
				final double x2 = n_x * s + gx;
				final double y2 = n_y * s + gy;
				final double z2 = n_z * s + gz;
				//交点のテクスチャ座標
				final int _tx = (int)distanceLP(uVec, basePos, x2, y2, z2);
				final int ty = (int)distanceLP(vVec, basePos, x2, y2, z2);
				try {
					int iD = texture[ty][_tx];

					int RGB1 = (iD >> 16) & 0xff;
					RGB1 = (RGB1 > rGB) ? RGB1 - rGB : 0;
					int RGB2 = (int)(RGB1 * del + ((pixAll[p] >> 16) & 0xff) * (1.0 - del));
					red = (RGB2 > 255 ? 255 : RGB2) << 16;
			
					int GGB1 = (iD >> 8) & 0xff;
					GGB1 = (GGB1 > rGB) ? GGB1 - rGB : 0;
					int GGB2 = (int)(GGB1 * del + ((pixAll[p] >> 8) & 0xff) * (1.0 - del));
					green = (GGB2 > 255 ? 255 : GGB2) << 8;

					int BGB1 = iD & 0xff;
					BGB1 = (BGB1 > rGB) ? BGB1 - rGB : 0;
					int BGB2 = (int)(BGB1 * del + (pixAll[p] & 0xff) * (1.0 - del));
					blue = (BGB2 > 255 ? 255 : BGB2);

					pixAll[p] =  red | green | blue;
				} catch (ArrayIndexOutOfBoundsException e) {
					continue;
				}
			}
		}
		
		return;
	}

	/**
	 * Draws the face in one shaded color, overwriting pixels with no blending.
	 */
	private boolean paintFace(Face f, int Code, int param) {
		final int vNUM = f.vn;
		final int[] dx = new int[vNUM];
		final int[] dy = new int[vNUM];
		
		for (int i = 0; i < vNUM; i++) {
			if (!PRJ.displayPos(f.v[i].rx, f.v[i].ry, f.v[i].rz)) return false;
			dx[i] = gcx + PRJ.dcx;
			dy[i] = gcy + PRJ.dcy;
		}

		Polygon pol = new Polygon(dx, dy, vNUM);
		Rectangle rect = new Rectangle(pol.getBounds());
		
		if (!polyScrn.intersects(rect)) return false;

		final int rectX = (int)(rect.getX());
		final int rectY = (int)(rect.getY());
		final int rectR = rectX + (int)(rect.getWidth());
		final int rectB = rectY + (int)(rect.getHeight());
		final int _x = rectX < 0 ? 0 : rectX;
		final int _y = rectY < 0 ? 0 : rectY;
		final int right = rectR > stageW ? stageW : rectR;
		final int bottom = rectB > stageH ? stageH : rectB;

		int rGB;
		int rGB2 = ((int)((RayL * f.nx + RayM * f.ny + RayN * f.nz + 1.0) * param));
						
		int RGB2 = (Code >> 16) & 0xff;
		RGB2 = (RGB2 > rGB2) ? RGB2 - rGB2 : 0;
		rGB = (RGB2 > 255 ? 255 : RGB2) << 16;

		int GGB2 = (Code >> 8) & 0xff;
		GGB2 = (GGB2 > rGB2) ? GGB2 - rGB2 : 0;
		rGB |= (GGB2 > 255 ? 255 : GGB2) << 8;

		int BGB2 = Code & 0xff;
		BGB2 = (BGB2 > rGB2) ? BGB2 - rGB2 : 0;
		rGB |= (BGB2 > 255 ? 255 : BGB2);

		for (int y = _y; y < bottom; y++)
		{
			final int sw = y * stageW;

			for (int x = _x; x < right; x++)
			{
					if (!pol.contains(x, y)) continue;
					pixAll[sw + x] = rGB;
			}
		}
		
		return true;
	}

};
