import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import javax.swing.JPanel;

public class MainPanel extends JPanel implements Runnable, MouseListener, KeyListener, ActionListener, ItemListener, ComponentListener
{
	private Polygon polyScrn, polyFaceOnScrn;
	private Rectangle rectFaceOnScrn;
	private int[] pixAll;
	/**
	 * The three components form the shadow ray direction (1,-1,-1)/sqrt(3). It is a unit vector,
	 * so the dot product of the ray with itself is 1 and distances along it need no normalising.
	 */
	private final double RayL = 1.0/Math.sqrt(3.0), RayM = -1.0/Math.sqrt(3.0), RayN = -1.0/Math.sqrt(3.0);

	private Car[] car;
	private Cube[] cube;
	private AirShip ship;
	private boolean[] isPaintedOnObj; //Used to remember if we have already painted at a coordinate on the screen
	
	private int stageW, stageH;
	private int gcx, gcy; //Offset added to the projected screen coordinates
	private final Projector PRJ;

	/**
	 * Darkens the screen pixels where the listed cube faces cast a shadow onto face f. Each caster
	 * face is carried vertex by vertex along the ray onto the plane of f and then onto the screen.
	 * Only pixels inside both that projection and polyFaceOnScrn change. polyFaceOnScrn,
	 * rectFaceOnScrn and polyScrn must already describe f and the screen. With fn of 0 nothing is
	 * painted.
	 */
	void paintCubeFace_s(int cubeIdx, Face f, int fn, int[] pl)
	{
		int vn =0; 
		int[] pxl, pyl;
		double xRk, yRk, zRk, a, dis, xR, yR, zR;
		double nx, ny, nz, xR0, yR0, zR0;
		Polygon polyObj;
		Rectangle rectFrObjOnScr;
		
		//cubeIdx is the index of the cube, f is the face receiving the shadow, fn is the number of entries in pl
		//pl holds the indices of the cube faces casting the shadow
		
		//Normal vector and a point of the face, shared by all the pixels
		nx = f.nx; ny = f.ny; nz = f.nz; //normal vector of the face
		xR0 = f.v[0].rx; yR0 = f.v[0].ry; zR0 = f.v[0].rz; //position vector of the first vertex of the face
		
		for(int i = 0; i < fn; i++)
		{
			xRk = RayL*cube[cubeIdx].mFaces[pl[i]].nx; //dot product of the ray and the normal vector of the face
			yRk = RayM*cube[cubeIdx].mFaces[pl[i]].ny;
			zRk = RayN*cube[cubeIdx].mFaces[pl[i]].nz;
			a = xRk + yRk + zRk;
			if(a >= 0) continue; // faces with the same direction as the vector
			
			// vn stays 0 while every vertex projects and becomes -1 as soon as one fails, which
			// drops the whole caster face.
			vn = 0;
			pxl = new int[cube[cubeIdx].mFaces[pl[i]].vn]; pyl = new int[cube[cubeIdx].mFaces[pl[i]].vn];

			for(int j = 0; j < cube[cubeIdx].mFaces[pl[i]].vn; j++)
			{
				xR = cube[cubeIdx].mFaces[pl[i]].v[j].rx; yR = cube[cubeIdx].mFaces[pl[i]].v[j].ry; zR = cube[cubeIdx].mFaces[pl[i]].v[j].rz;
				// This is the dot product of (first vertex of f minus this vertex) with the normal
				// of f, the vertex's signed offset from the plane along the normal. The division
				// below assumes the ray is not parallel to f; a zero denominator gives an infinite
				// or NaN distance.
				xRk = xR0 - xR; yRk = yR0 - yR; zRk = zR0 -zR; a = xRk*nx + yRk*ny + zRk*nz;
				dis = a/(nx*RayL + ny*RayM + nz*RayN); //Distance along the ray from the vertex to the plane of the face
				// Because the ray is a unit vector, a equals dis here. A negative value means the
				// plane lies behind the vertex along the ray, so the face is dropped rather than
				// drawn with a vertex missing.
				xRk = RayL*dis; yRk = RayM*dis; zRk = RayN*dis; a = xRk*RayL + yRk*RayM + zRk*RayN;
				if(a < 0) {vn = -1; break;}
				// Moves the vertex along the ray onto the plane of f. For example, dis = 2 shifts
				// it by about (1.155, -1.155, -1.155).
				xR += dis*RayL; yR += dis*RayM; zR += dis*RayN; 
				// displayPos reports whether the point could be projected. On success its screen
				// position is read from dcx and dcy and shifted by gcx and gcy.
				if(!PRJ.displayPos(xR, yR, zR)) {vn = -1; break;}
				pxl[j] = PRJ.dcx + gcx; pyl[j]	= PRJ.dcy + gcy;
			}

			if(vn < 0) continue; //A vertex could not be projected onto the face
			polyObj = new Polygon(pxl, pyl, cube[cubeIdx].mFaces[pl[i]].vn);
			rectFrObjOnScr = new Rectangle(polyObj.getBounds());
			
			// Cheap rejections in turn: shadow bounds against the face outline, shadow outline
			// against the face bounds, and shadow bounds against the screen outline.
			if(!polyFaceOnScrn.intersects(rectFrObjOnScr)) continue;
			if(!polyObj.intersects(rectFaceOnScrn)) continue;
			if(!polyScrn.intersects(rectFrObjOnScr)) continue;

			xR = rectFrObjOnScr.getX(); yR = rectFrObjOnScr.getY();
			
			// getBounds gives an exclusive right and bottom edge, which matches the < tests in the
			// loops below.
			int x1 = (int)xR + (int)rectFrObjOnScr.getWidth();
			int y1 = (int)yR + (int)rectFrObjOnScr.getHeight();
			int x0, y0;
			int p, r, g, b;
			// Clamps the scan area to [0, stageW) by [0, stageH) so p stays inside pixAll.
			x0 = (int)xR; y0 = (int)yR; x0 = (x0 < 0) ? 0 : x0; y0 = (y0 < 0) ? 0 : y0;
			x1 = (x1 > stageW) ? stageW : x1; y1 = (y1 > stageH) ? stageH : y1;
			
			for(int jy = y0; jy < y1; jy++)
			{
				// pixAll is row-major with stageW pixels per row.
				int jx0 = jy*stageW;
				for(int ix = x0; ix < x1; ix++)
				{
					if(!polyObj.contains(ix, jy)) continue;
					// A pixel is shadowed only where the projected shadow overlaps the receiving
					// face itself on screen.
					if(!polyFaceOnScrn.contains(ix, jy)) continue;
					p = jx0 + ix;
					// This keeps overlapping shadows from darkening a pixel twice. Nothing here
					// clears the flags, so pixels marked by an earlier call are skipped as well.
					if(isPaintedOnObj[p]) continue;
					r = (pixAll[p] >> 16) & 0xff; 
					g = (pixAll[p] >> 8) & 0xff; 
					b = pixAll[p] & 0xff; //Bitwise AND
					// Each channel drops by 20 and stops at 0, so 0xFF1008 becomes 0xEB0000. The
					// top byte of the written pixel is always zero.
					r -= 20;
					g -= 20;
					b -= 20;
					r = (r < 0) ? 0 : r;
					g = (g < 0) ? 0 : g;
					b = (b < 0) ? 0 : b;
					pixAll[p] = (r << 16) | (g << 8) | b;
					isPaintedOnObj[p] = true;
				}
			}
		}
		return;
	}

	/**
	 * Same shadow painting as paintCubeFace_s, with the caster faces taken from ship.faces at the
	 * indices in pl.
	 */
	void paintShipFace_s(Face f, int fn, int[] pl)
	{
		int vn = 0; 
		int[] pxl, pyl;
		double xRk, yRk, zRk, a, dis, xR, yR, zR;
		double nx, ny, nz, xR0, yR0, zR0;
		Polygon polyObj;
		Rectangle rectFrObjOnScr;
		
		nx = f.nx; ny = f.ny; nz = f.nz;
		xR0 = f.v[0].rx; yR0 = f.v[0].ry; zR0 = f.v[0].rz; 
		for(int i = 0; i < fn; i++)
		{
			xRk = RayL*ship.faces[pl[i]].nx; 
			yRk = RayM*ship.faces[pl[i]].ny;
			zRk = RayN*ship.faces[pl[i]].nz;
			a = xRk + yRk + zRk;
			if(a >= 0) continue;

			vn = 0;
			pxl = new int[ship.faces[pl[i]].vn]; pyl = new int[ship.faces[pl[i]].vn]; 
			for(int j = 0; j < ship.faces[pl[i]].vn; j++)
			{
				xR = ship.faces[pl[i]].v[j].rx;  yR = ship.faces[pl[i]].v[j].ry;  zR = ship.faces[pl[i]].v[j].rz;
				xRk = xR0 - xR; yRk = yR0 - yR; zRk = zR0 -zR; a = xRk*nx + yRk*ny + zRk*nz;
				dis = a/(nx*RayL + ny*RayM + nz*RayN);
				xRk = RayL*dis; yRk = RayM*dis; zRk = RayN*dis; a = xRk*RayL + yRk*RayM + zRk*RayN;
				if(a < 0) {vn = -1; break;}
				xR += dis*RayL; yR += dis*RayM; zR += dis*RayN;
				if(!PRJ.displayPos(xR, yR, zR)) {vn = -1; break;}
				pxl[j] = PRJ.dcx + gcx; pyl[j]	= PRJ.dcy + gcy;
			}

			if(vn < 0) continue;
			polyObj = new Polygon(pxl, pyl, ship.faces[pl[i]].vn);
			rectFrObjOnScr = new Rectangle(polyObj.getBounds());
			if(!polyFaceOnScrn.intersects(rectFrObjOnScr)) continue;
			if(!polyObj.intersects(rectFaceOnScrn)) continue;
			if(!polyScrn.intersects(rectFrObjOnScr)) continue;
			
			xR = rectFrObjOnScr.getX(); yR = rectFrObjOnScr.getY();
			
			int x1 = (int)xR + (int)rectFrObjOnScr.getWidth();
			int y1 = (int)yR + (int)rectFrObjOnScr.getHeight();
			int x0, y0;
			int p, r, g, b;
			x0 = (int)xR; y0 = (int)yR; x0 = (x0 < 0) ? 0 : x0; y0 = (y0 < 0) ? 0 : y0;
			x1 = (x1 > stageW) ? stageW : x1; y1 = (y1 > stageH) ? stageH : y1;
			for(int jy = y0; jy < y1; jy++)
			{
				int jx0 = jy*stageW;
				for(int ix = x0; ix < x1; ix++)
				{
					if(!polyObj.contains(ix, jy)) continue;
					if(!polyFaceOnScrn.contains(ix, jy)) continue;
					p = jx0 + ix;
					if(isPaintedOnObj[p]) continue;
					r = (pixAll[p] >> 16) & 0xff; 
					g = (pixAll[p] >> 8) & 0xff; 
					b = pixAll[p] & 0xff;
					r -= 20;
					g -= 20;
					b -= 20;
					r = (r < 0) ? 0 : r;
					g = (g < 0) ? 0 : g;
					b = (b < 0) ? 0 : b;
					pixAll[p] = (r << 16) | (g << 8) | b;
					isPaintedOnObj[p] = true;
				}
			}
		}
		return;
	}

	/**
	 * Same shadow painting for the body faces of car carIdx listed in pl. It then paints both
	 * faces of each of the car's four wheels, even when fn is 0.
	 */
	void paintCarFace_s(int carIdx, Face f, int fn, int[] pl)
	{
		int vn = 0; 
		int[] pxl, pyl;
		double xRk, yRk, zRk, a, dis, xR, yR, zR;
		double nx, ny, nz, xR0, yR0, zR0;
		Polygon polyObj;
		Rectangle rectFrObjOnScr;
		
		nx = f.nx; ny = f.ny; nz = f.nz;
		xR0 = f.v[0].rx; yR0 = f.v[0].ry; zR0 = f.v[0].rz; 
		for(int i = 0; i < fn; i++)
		{
			xRk = RayL*car[carIdx].faces[pl[i]].nx; 
			yRk = RayM*car[carIdx].faces[pl[i]].ny;
			zRk = RayN*car[carIdx].faces[pl[i]].nz;
			a = xRk + yRk + zRk;
			if(a >= 0) continue;

			vn = 0;
			pxl = new int[car[carIdx].faces[pl[i]].vn]; pyl = new int[car[carIdx].faces[pl[i]].vn]; 
			for(int j = 0; j < car[carIdx].faces[pl[i]].vn; j++)
			{
				xR = car[carIdx].faces[pl[i]].v[j].rx;  yR = car[carIdx].faces[pl[i]].v[j].ry;  zR = car[carIdx].faces[pl[i]].v[j].rz;
				xRk = xR0 - xR; yRk = yR0 - yR; zRk = zR0 -zR; a = xRk*nx + yRk*ny + zRk*nz;
				dis = a/(nx*RayL + ny*RayM + nz*RayN);
				xRk = RayL*dis; yRk = RayM*dis; zRk = RayN*dis; a = xRk*RayL + yRk*RayM + zRk*RayN;
				if(a < 0) {vn = -1; break;}
				xR += dis*RayL; yR += dis*RayM; zR += dis*RayN;
				if(!PRJ.displayPos(xR, yR, zR)) {vn = -1; break;}
				pxl[j] = PRJ.dcx + gcx; pyl[j]	= PRJ.dcy + gcy;
			}

			if(vn < 0) continue;
			polyObj = new Polygon(pxl, pyl, car[carIdx].faces[pl[i]].vn);
			rectFrObjOnScr = new Rectangle(polyObj.getBounds());
			if(!polyFaceOnScrn.intersects(rectFrObjOnScr)) continue;
			if(!polyObj.intersects(rectFaceOnScrn)) continue;
			if(!polyScrn.intersects(rectFrObjOnScr)) continue;
			
			xR = rectFrObjOnScr.getX(); yR = rectFrObjOnScr.getY();
			
			int x1 = (int)xR + (int)rectFrObjOnScr.getWidth();
			int y1 = (int)yR + (int)rectFrObjOnScr.getHeight();
			int x0, y0;
			int p, r, g, b;
			x0 = (int)xR; y0 = (int)yR; x0 = (x0 < 0) ? 0 : x0; y0 = (y0 < 0) ? 0 : y0;
			x1 = (x1 > stageW) ? stageW : x1; y1 = (y1 > stageH) ? stageH : y1;
			for(int jy = y0; jy < y1; jy++)
			{
				int jx0 = jy*stageW;
				for(int ix = x0; ix < x1; ix++)
				{
					if(!polyObj.contains(ix, jy)) continue;
					if(!polyFaceOnScrn.contains(ix, jy)) continue;
					p = jx0 + ix;
					if(isPaintedOnObj[p]) continue;
					r = (pixAll[p] >> 16) & 0xff; 
					g = (pixAll[p] >> 8) & 0xff; 
					b = pixAll[p] & 0xff;
					r -= 20;
					g -= 20;
					b -= 20;
					r = (r < 0) ? 0 : r;
					g = (g < 0) ? 0 : g;
					b = (b < 0) ? 0 : b;
					pixAll[p] = (r << 16) | (g << 8) | b;
					isPaintedOnObj[p] = true;
				}
			}
		}
		


		// wheelFaces is read as four wheels with two faces each. Every one of the eight is tested
		// as a caster.
		for(int i = 0; i < 4; i++)
		{
			for(int k = 0; k < 2; k++)
			{
				xRk = RayL*car[carIdx].wheelFaces[i][k].nx; 
				yRk = RayM*car[carIdx].wheelFaces[i][k].ny;
				zRk = RayN*car[carIdx].wheelFaces[i][k].nz;
				a = xRk + yRk + zRk;
				if(a >= 0) continue;

				vn = 0;
				pxl = new int[car[carIdx].wheelFaces[i][k].vn]; pyl = new int[car[carIdx].wheelFaces[i][k].vn]; 
				for(int j = 0; j < car[carIdx].wheelFaces[i][k].vn; j++)
				{
					xR = car[carIdx].wheelFaces[i][k].v[j].rx;  yR = car[carIdx].wheelFaces[i][k].v[j].ry;  zR = car[carIdx].wheelFaces[i][k].v[j].rz;
					xRk = xR0 - xR; yRk = yR0 - yR; zRk = zR0 -zR; a = xRk*nx + yRk*ny + zRk*nz;
					dis = a/(nx*RayL + ny*RayM + nz*RayN);
					xRk = RayL*dis; yRk = RayM*dis; zRk = RayN*dis; a = xRk*RayL + yRk*RayM + zRk*RayN;
					if(a < 0) {vn = -1; break;}
					xR += dis*RayL; yR += dis*RayM; zR += dis*RayN;
					if(!PRJ.displayPos(xR, yR, zR)) {vn = -1; break;}
					pxl[j] = PRJ.dcx + gcx; pyl[j]	= PRJ.dcy + gcy;
				}

				if(vn < 0) continue;
				polyObj = new Polygon(pxl, pyl, car[carIdx].wheelFaces[i][k].vn);
				rectFrObjOnScr = new Rectangle(polyObj.getBounds());
				if(!polyFaceOnScrn.intersects(rectFrObjOnScr)) continue;
				if(!polyObj.intersects(rectFaceOnScrn)) continue;
				if(!polyScrn.intersects(rectFrObjOnScr)) continue;
			
				xR = rectFrObjOnScr.getX(); yR = rectFrObjOnScr.getY();
			
				int x1 = (int)xR + (int)rectFrObjOnScr.getWidth();
				int y1 = (int)yR + (int)rectFrObjOnScr.getHeight();
				int x0, y0;
				int p, r, g, b;
				x0 = (int)xR; y0 = (int)yR; x0 = (x0 < 0) ? 0 : x0; y0 = (y0 < 0) ? 0 : y0;
				x1 = (x1 > stageW) ? stageW : x1; y1 = (y1 > stageH) ? stageH : y1;
				for(int jy = y0; jy < y1; jy++)
				{
					int jx0 = jy*stageW;
					for(int ix = x0; ix < x1; ix++)
					{
						if(!polyObj.contains(ix, jy)) continue;
						if(!polyFaceOnScrn.contains(ix, jy)) continue;
						p = jx0 + ix;
						if(isPaintedOnObj[p]) continue;
						r = (pixAll[p] >> 16) & 0xff; 
						g = (pixAll[p] >> 8) & 0xff; 
						b = pixAll[p] & 0xff;
						r -= 20;
						g -= 20;
						b -= 20;
						r = (r < 0) ? 0 : r;
						g = (g < 0) ? 0 : g;
						b = (b < 0) ? 0 : b;
						pixAll[p] = (r << 16) | (g << 8) | b;
						isPaintedOnObj[p] = true;
					}
				}
			}
		}
		return;		
	}

	/**
	 * Shadow painting with casters drawn from several cars. For i below fn, clIdx[i] and cFIdx[i]
	 * give the car and face of the i-th caster, so both arrays need at least fn entries. The
	 * wheels of the first wcs cars in wcr are then painted.
	 */
	void paintCarFace_s(Face f, int[] clIdx, int[] cFIdx, int fn, int[] wcr, int wcs)
	{
		int carIdx;
		int vn =0; 
		int[] pxl, pyl;
		double xRk, yRk, zRk, a, dis, xR, yR, zR;
		double nx, ny, nz, xR0, yR0, zR0;
		Polygon polyObj;
		Rectangle rectFrObjOnScr;
		
		nx = f.nx; ny = f.ny; nz = f.nz;
		xR0 = f.v[0].rx; yR0 = f.v[0].ry; zR0 = f.v[0].rz; 
		for(int i = 0; i < fn; i++)
		{
			carIdx = clIdx[i]; 			
			xRk = RayL*car[carIdx].faces[cFIdx[i]].nx; 
			yRk = RayM*car[carIdx].faces[cFIdx[i]].ny;
			zRk = RayN*car[carIdx].faces[cFIdx[i]].nz;
			a = xRk + yRk + zRk;
			if(a >= 0) continue;

			vn = 0;
			pxl = new int[car[carIdx].faces[cFIdx[i]].vn]; pyl = new int[car[carIdx].faces[cFIdx[i]].vn]; 
			for(int j = 0; j < car[carIdx].faces[cFIdx[i]].vn; j++)
			{
				xR = car[carIdx].faces[cFIdx[i]].v[j].rx;  yR = car[carIdx].faces[cFIdx[i]].v[j].ry;  zR = car[carIdx].faces[cFIdx[i]].v[j].rz;
				xRk = xR0 - xR; yRk = yR0 - yR; zRk = zR0 -zR; a = xRk*nx + yRk*ny + zRk*nz;
				dis = a/(nx*RayL + ny*RayM + nz*RayN);
				xRk = RayL*dis; yRk = RayM*dis; zRk = RayN*dis; a = xRk*RayL + yRk*RayM + zRk*RayN;
				if(a < 0) {vn = -1; break;}
				xR += dis*RayL; yR += dis*RayM; zR += dis*RayN;
				if(!PRJ.displayPos(xR, yR, zR)) {vn = -1; break;}
				pxl[j] = PRJ.dcx + gcx; pyl[j]	= PRJ.dcy + gcy;
			}

			if(vn < 0) continue;
			polyObj = new Polygon(pxl, pyl, car[carIdx].faces[cFIdx[i]].vn);
			rectFrObjOnScr = new Rectangle(polyObj.getBounds());
			if(!polyFaceOnScrn.intersects(rectFrObjOnScr)) continue;
			if(!polyObj.intersects(rectFaceOnScrn)) continue;
			if(!polyScrn.intersects(rectFrObjOnScr)) continue;
			
			xR = rectFrObjOnScr.getX(); yR = rectFrObjOnScr.getY();
			
			int x1 = (int)xR + (int)rectFrObjOnScr.getWidth();
			int y1 = (int)yR + (int)rectFrObjOnScr.getHeight();
			int x0, y0;
			int p, r, g, b;
			x0 = (int)xR; y0 = (int)yR; x0 = (x0 < 0) ? 0 : x0; y0 = (y0 < 0) ? 0 : y0;
			x1 = (x1 > stageW) ? stageW : x1; y1 = (y1 > stageH) ? stageH : y1;
			for(int jy = y0; jy < y1; jy++)
			{
				int jx0 = jy*stageW;
				for(int ix = x0; ix < x1; ix++)
				{
					if(!polyObj.contains(ix, jy)) continue;
					if(!polyFaceOnScrn.contains(ix, jy)) continue;
					p = jx0 + ix;
					if(isPaintedOnObj[p]) continue;
					r = (pixAll[p] >> 16) & 0xff; 
					g = (pixAll[p] >> 8) & 0xff; 
					b = pixAll[p] & 0xff;
					r -= 20;
					g -= 20;
					b -= 20;
					r = (r < 0) ? 0 : r;
					g = (g < 0) ? 0 : g;
					b = (b < 0) ? 0 : b;
					pixAll[p] = (r << 16) | (g << 8) | b;
					isPaintedOnObj[p] = true;
				}
			}
		}
		
		// Wheel casters are chosen per car through wcr, and all eight wheel faces of each listed
		// car are tested.
		for(int h = 0; h < wcs; h++)
		{
			for(int i = 0; i < 4; i++)
			{
				for(int k = 0; k < 2; k++)
				{
					carIdx = wcr[h];
					xRk = RayL*car[carIdx].wheelFaces[i][k].nx; 
					yRk = RayM*car[carIdx].wheelFaces[i][k].ny;
					zRk = RayN*car[carIdx].wheelFaces[i][k].nz;
					a = xRk + yRk + zRk;
					if(a >= 0) continue;

					vn = 0;
					pxl = new int[car[carIdx].wheelFaces[i][k].vn]; pyl = new int[car[carIdx].wheelFaces[i][k].vn]; 
					for(int j = 0; j < car[carIdx].wheelFaces[i][k].vn; j++)
					{
						xR = car[carIdx].wheelFaces[i][k].v[j].rx;  yR = car[carIdx].wheelFaces[i][k].v[j].ry;  zR = car[carIdx].wheelFaces[i][k].v[j].rz;
						xRk = xR0 - xR; yRk = yR0 - yR; zRk = zR0 -zR; a = xRk*nx + yRk*ny + zRk*nz;
						dis = a/(nx*RayL + ny*RayM + nz*RayN);
						xRk = RayL*dis; yRk = RayM*dis; zRk = RayN*dis; a = xRk*RayL + yRk*RayM + zRk*RayN;
						if(a < 0) {vn = -1; break;}
						xR += dis*RayL; yR += dis*RayM; zR += dis*RayN;
						if(!PRJ.displayPos(xR, yR, zR)) {vn = -1; break;}
						pxl[j] = PRJ.dcx + gcx; pyl[j]	= PRJ.dcy + gcy;
					}

					if(vn < 0) continue;
					polyObj = new Polygon(pxl, pyl, car[carIdx].wheelFaces[i][k].vn);
					rectFrObjOnScr = new Rectangle(polyObj.getBounds());
					if(!polyFaceOnScrn.intersects(rectFrObjOnScr)) continue;
					if(!polyObj.intersects(rectFaceOnScrn)) continue;
					if(!polyScrn.intersects(rectFrObjOnScr)) continue;
			
					xR = rectFrObjOnScr.getX(); yR = rectFrObjOnScr.getY();
			
					int x1 = (int)xR + (int)rectFrObjOnScr.getWidth();
					int y1 = (int)yR + (int)rectFrObjOnScr.getHeight();
					int x0, y0;
					int p, r, g, b;
					x0 = (int)xR; y0 = (int)yR; x0 = (x0 < 0) ? 0 : x0; y0 = (y0 < 0) ? 0 : y0;
					x1 = (x1 > stageW) ? stageW : x1; y1 = (y1 > stageH) ? stageH : y1;
					for(int jy = y0; jy < y1; jy++)
					{
						int jx0 = jy*stageW;
						for(int ix = x0; ix < x1; ix++)
						{
							if(!polyObj.contains(ix, jy)) continue;
							if(!polyFaceOnScrn.contains(ix, jy)) continue;
							p = jx0 + ix;
							if(isPaintedOnObj[p]) continue;
							r = (pixAll[p] >> 16) & 0xff; 
							g = (pixAll[p] >> 8) & 0xff; 
							b = pixAll[p] & 0xff;
							r -= 20;
							g -= 20;
							b -= 20;
							r = (r < 0) ? 0 : r;
							g = (g < 0) ? 0 : g;
							b = (b < 0) ? 0 : b;
							pixAll[p] = (r << 16) | (g << 8) | b;
							isPaintedOnObj[p] = true;
						}
					}
				}
			}
		}
	return;
	}
	
}
