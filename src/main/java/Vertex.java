//-----------------------------------------------------------------------------

/**
 * A corner of a model: its position in world coordinates. Faces and Lines hold references to
 * shared Vertex objects, so they follow whenever the owning model moves them.
 */
class Vertex{
	
	public double rx, ry, rz;

	public Vertex(){}

}
