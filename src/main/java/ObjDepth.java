/**
 * One entry of run()'s depth sort: an object slot, its distance from the eye and whether it is
 * drawn.
 */
public class ObjDepth {
	public int objNo;
	public int distance;
	public boolean visible;

	public ObjDepth(int objNo, int distance, boolean visible) {
		this.objNo = objNo;
		this.distance = distance;
		this.visible = visible;
	}
}
