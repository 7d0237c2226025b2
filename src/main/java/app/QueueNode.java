/*
 * A singly linked node holding one MessageQueue value and its successor.
 */
package app;

final class QueueNode
{
	public Object value;
	public QueueNode next;

	public QueueNode(final Object value)
	{
		this.value = value;
		this.next = null;
	}
}
