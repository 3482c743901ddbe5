/*
 * Public-field shape of a notification payload. Body and Extra are inner classes that are not
 * static, so creating one needs an outer instance, as in bean.new Body().
 */
package com.ixnera.mindcloud.bean;

public class UmengNotificationBean {

	public String display_type;
	
	
	public class Extra{
		public int MsgID;
		public int MsgType;
	}
	
	public class Body{
		public String after_open;   
		public int builder_id;
		public String text;
		public String title;
		public String ticker;
	}
	
	public Body body;
	public Extra extra;
	public int random_min;
	public String msg_id;

}
