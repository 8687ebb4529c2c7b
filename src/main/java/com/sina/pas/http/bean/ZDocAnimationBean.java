/*
 * An animation description holding a list of entrance effects, each with a delay, a duration and a
 * name.
 */
package com.sina.pas.http.bean;

import java.util.List;

public class ZDocAnimationBean {
	private List<Entrance> entrance;
	static class Entrance{
		Float delay;
		Float duration;
		String name;
	}
}
