/*
 * Declares two callbacks for switching a display between full-screen and half-screen.
 */
package cn.evberel.student.listener;

public interface ChangeScreenListener {
	public void changeToFullScreen();
	public void changeToHalfScreen();
}
