package com.quanetix.android.category;

// a node of a channel's index; the node is the name of its image
public class IndexNodeCategory extends Category {

	private final String indexNode;
	private final int indexNodePosition;
	private final String indexNodeName;

	public IndexNodeCategory( String name, boolean isClickable, String indexNode, int indexNodePosition, String indexNodeName ) {

		super( name, isClickable );
		this.indexNode = indexNode;
		this.indexNodePosition = indexNodePosition;
		this.indexNodeName = indexNodeName;
	}

	public String getIndexNode() {	return indexNode; }

	public int getIndexNodePosition() {	return indexNodePosition; }

	public String getIndexNodeName() {	return indexNodeName; }
}
