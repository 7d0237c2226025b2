/*
 * Holds a convention title and remark; toString returns the title, so views that render nodes
 * through toString show it.
 */
package client;

/**
 * Bean holding a bridge convention's title and remark.
 */
public class BridgeConventionNode
{
	/**
	 * The title, and with it toString, stays null until one is set, while the remark starts empty.
	 */
	private String title = null;
	private String remark = "";

	public BridgeConventionNode()
	{
	}

	public BridgeConventionNode(String title)
	{
		this();
		this.title = title;
	}

	public String getRemark()
	{
		return this.remark;
	}

	public String getTitle()
	{
		return this.title;
	}

	@Override
	public String toString()
	{
		return this.title;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}
}
