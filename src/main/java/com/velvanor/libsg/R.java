package com.velvanor.libsg;

public final class R {
	
	 public static final class string {
		// PullNotification
		public static final int PullNotification_ok = 2131165456;
		public static final int PullNotification_cancel = 2131165455;
		
		// UpdateChecker
		public static final int UpdateChecker_checking = 2131165469;
		public static final int UpdateChecker_not_available = 2131165471;
		public static final int UpdateChecker_available = 2131165464;
		public static final int UpdateChecker_error = 2131165470;
		public static final int UpdateChecker_button_detail = 2131165465;
		public static final int UpdateChecker_button_later = 2131165466;
		public static final int UpdateChecker_button_ok = 2131165467;
		public static final int UpdateChecker_button_update = 2131165468;
	 }
}
