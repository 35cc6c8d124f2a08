/*
 * Immutable pair of ints, a position and a sub-index, fixed at construction and read through
 * getters.
 */
package cn.evberel.comm.event;

public class EvtItem1x0Refresh {

	private int position;
	private int subIdx;

	public EvtItem1x0Refresh(int position,int subIdx) {
		this.position=position;
		this.subIdx=subIdx;
	}

	public int getPosition() {
		return position;
	}

	public int getSubIdx() {
		return subIdx;
	}
}
