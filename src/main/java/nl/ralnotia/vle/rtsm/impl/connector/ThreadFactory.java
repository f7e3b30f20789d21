/*
 * Runs submitted Runnables on a pool of ten worker threads that share one first-in, first-out
 * queue. shedule creates the single instance the first time it is called, and the constructor
 * starts the workers. Each worker loops forever, taking its next task through getNext. getNext
 * waits on the queue's monitor until sheduleInt appends a task and notifies one waiter.
 */
package nl.ralnotia.vle.rtsm.impl.connector;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class ThreadFactory {
	
	private static int POOL_SIZE = 10;
	
	private static ThreadFactory singletone = null;
	
	private LinkedList<Runnable> tasks= new LinkedList<Runnable>();
	
	private static Logger mLogger=Logger.getLogger(ThreadFactory.class.getName()); 

	class Worker extends Thread {

		private ThreadFactory factory;

		
		Worker(ThreadFactory factory) {
			this.factory = factory;
		}
		
		public void run() {
			while (true) {
				Runnable job = factory.getNext();
				try {
					job.run();
				}catch (Exception e) {
					mLogger.error("Job exception:",e);
				}
			}
		}
	}

	ThreadFactory() throws InterruptedException {	
	    for (int i = 0; i != POOL_SIZE; i++) {
	      Thread thread = new Worker(this);
	      thread.start();
	    }
	}

	public Runnable getNext() {
		Runnable returnVal = null;
		synchronized (tasks) {
			// Wait for an task to show up
			while (tasks.isEmpty()) {
				try {
					tasks.wait();
				} catch (InterruptedException ex) {
					mLogger.error("Interrupted", ex);
				}	
			}
			// Get the task
			returnVal = tasks.removeFirst();
		}
		return returnVal;
	}
	
	void sheduleInt(Runnable task) {
	    synchronized (tasks) {
	        tasks.addLast(task);
	        // notify wakes one waiting worker, which is enough for the single task just added.
	        tasks.notify();
	      }
	}

	public static void shedule(Runnable r) {
		if (singletone == null)
		{
			try {
				singletone = new ThreadFactory();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
				System.exit(-1);
			}
		}
		singletone.sheduleInt(r);
	}
	
	 static class MyRunnableTest implements Runnable {
		 
		 private int i;
		 
		 public MyRunnableTest(int i) {
			this.i = i;
		}

		public void run() {
			System.out.println(i);
		}
	 }

	
	/**
	 * Demo that queues 100000 tasks, each printing its index; with ten workers the printed order
	 * is not fixed.
	 */
	public static void main(String[] args)  {
		for (int i = 0; i< 100000; i++)
			shedule(new MyRunnableTest(i));
		System.err.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
	}
}
