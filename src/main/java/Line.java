//-----------------------------------------------------------------------------

/**
 * An edge between two shared corners. setLineDirection reads their current positions.
 */
class Line{
	
	public Vertex[] v = new Vertex[2];
	/**
	 * Direction from v[0] to v[1], not normalized: p = v[0] + t*(dx,dy,dz) runs over the edge
	 * for t from 0 to 1.
	 */
	public double dx, dy, dz;

	public Line(Vertex vertex0, Vertex vertex1){
		v[0] = vertex0;
		v[1] = vertex1;
		setLineDirection();
	}

	public void setLineDirection(){
		dx = v[1].rx - v[0].rx;
		dy = v[1].ry - v[0].ry;
		dz = v[1].rz - v[0].rz;
	}

}
