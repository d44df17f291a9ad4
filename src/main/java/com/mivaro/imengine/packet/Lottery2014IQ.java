/*
 * Pairs a lottery request IQ, which serializes as an empty take element in its namespace, with a
 * Result IQ that holds an integer code. A Provider turns any matching response into a new Result.
 */
package com.mivaro.imengine.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 2014抽奖请求
 */
public class Lottery2014IQ extends IQ {

	public final static String ELEMENT = "take";

	public final static String NAMESPACE = "http://www.mivaro.com/yearparty/2014#lottery";

	@Override
	public String getChildElementXML() {
		return new StringBuilder().append("<").append(ELEMENT).append(" xmlns='").append(NAMESPACE).append("' />")
				.toString();
	}

	public static class Result extends IQ {

		/**
		 * Stays at this value unless setResult is called on the instance.
		 */
		private int mError = 503;// result默认服务器503不可用

		@Override
		public String getChildElementXML() {
			return null;
		}

		public int getResult() {
			return mError;

		}

		public void setResult(final int error) {
			mError = error;
		}
	}

	public static class Provider implements IQProvider {

		public Provider() {
		}

		@Override
		public IQ parseIQ(final XmlPullParser parser) {
			// Neither advances nor reads the parser, so each Result built here reports the 503
			// default from its field.
			return new Result();
		}
	}
}
