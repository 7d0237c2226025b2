/*
 * A first-in, first-out queue built as a linked chain of QueueNode from head to tail, guarded by
 * the object's monitor. put appends and wakes one waiting poll, and poll removes from the head.
 */
package app;

public final class MessageQueue
{
	private QueueNode head = null;
	private QueueNode tail = null;
	private int size = 0;

	public final synchronized Object poll(final int waitTime)
	{
		while(head == null)
		{
			try
			{
				// One wait only: if nothing is at the head afterwards, null is returned rather
				// than waiting again. A waitTime of 0 waits until notified.
				wait(waitTime);
				if(head == null) return null;
			}
			catch (InterruptedException e){ return null;}
		}
		final Object value = head.value;
		head = head.next;
		// Clearing tail when the last node leaves lets put see an empty queue through head alone.
		if(head == null) tail = null;
		size--;
		return value;
	}

	public final synchronized void put(final Object value)
	{
		if(head == null)
		{
			head = tail = new QueueNode(value);
		}
		else
		{
			tail.next = new QueueNode(value);
			tail = tail.next;
		}
		size++;
		// Each value wakes one waiter.
		notify();
	}
}
