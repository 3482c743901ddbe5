/*
 * Two distinct int codes, 1 and 2, for a view-pager or grid-view layout choice.
 */
package com.ixnera.mindcloud.bean;

public class Constants {

	public static final int KEYCASE_VIEWPAGER = 1;
	public static final int KEYCASE_GIRDVIEW = 2;

	
}
