/*
 * Builds a bracketed prefix giving the current thread's name, id, priority and group, followed by
 * a space, so a message appended to it reads separately.
 */
package app.logging;

public abstract class ThreadInfo {
	
	public static String describeCurrentThread() {
		Thread t = Thread.currentThread();
		long id = t.getId();
		StringBuilder buf = new StringBuilder();
		buf.append('[');
		buf.append(t.getName());
		buf.append(":id=").append(id);
		buf.append(":priority=").append(t.getPriority());
		buf.append(":group=").append(t.getThreadGroup().getName());
		buf.append("] ");
	    return buf.toString();
	}
}
