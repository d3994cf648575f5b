// Stand-in for the niftynotification library's Configuration: timings (ms), colours ("#AARRGGBB"),
// text padding and banner height (dp), text lines and gravity of a banner.
package com.gitonway.lee.niftynotification.lib;

public class Configuration {
	final long animDuration;
	final long displayDuration;
	final String backgroundColor;
	final String textColor;
	final String iconBackgroundColor;
	final int textPadding;
	final int viewHeight;
	final int textLines;
	final int textGravity;

	private Configuration(Builder b) {
		animDuration = b.animDuration;
		displayDuration = b.displayDuration;
		backgroundColor = b.backgroundColor;
		textColor = b.textColor;
		iconBackgroundColor = b.iconBackgroundColor;
		textPadding = b.textPadding;
		viewHeight = b.viewHeight;
		textLines = b.textLines;
		textGravity = b.textGravity;
	}

	public static class Builder {
		private long animDuration;
		private long displayDuration;
		private String backgroundColor;
		private String textColor;
		private String iconBackgroundColor;
		private int textPadding;
		private int viewHeight;
		private int textLines;
		private int textGravity;

		public Builder setAnimDuration(long v) {
			animDuration = v;
			return this;
		}

		public Builder setDispalyDuration(long v) {
			displayDuration = v;
			return this;
		}

		public Builder setBackgroundColor(String v) {
			backgroundColor = v;
			return this;
		}

		public Builder setTextColor(String v) {
			textColor = v;
			return this;
		}

		public Builder setIconBackgroundColor(String v) {
			iconBackgroundColor = v;
			return this;
		}

		public Builder setTextPadding(int v) {
			textPadding = v;
			return this;
		}

		public Builder setViewHeight(int v) {
			viewHeight = v;
			return this;
		}

		public Builder setTextLines(int v) {
			textLines = v;
			return this;
		}

		public Builder setTextGravity(int v) {
			textGravity = v;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
