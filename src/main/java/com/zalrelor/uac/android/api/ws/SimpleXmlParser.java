/*
 * Turns the stored XML text into Android Bundles that map each child element's tag name to its
 * text. Each public method opens a fresh pull parser over the stored text and looks for start tags
 * named after the requested node. It then hands the positioned parser to the private helper, which
 * reads up to that node's end tag. getBundle returns the first match or null, and getBundleList
 * collects every match.
 */
package com.zalrelor.uac.android.api.ws;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/** 简单XML解析器 */
public class SimpleXmlParser {
	private static final String TAG = "SimpleXmlParser";
	
	/** XML文本 */
	private String xml = null;
	
	/** 构造函数 */
	public SimpleXmlParser(String xml) {
		this.xml = xml;
	}
	
	/** 解析节点信息 */
	public Bundle getBundle(String node) {
		StringReader reader = null;
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		
		try {
			reader = new StringReader(xml);
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			parser.setInput(reader);
			int event = parser.getEventType();
			while(XmlPullParser.END_DOCUMENT != event) { //会到达END_DOCUMENT
				switch(event) {
					case XmlPullParser.START_TAG: {
						String key = parser.getName(); //获取节点名称
						if(key.equals(node)) {
							// Returning from inside the try still runs the finally block, so the
							// reader is closed.
							return getBundle(parser, node);
						}
					}
						break;
				}
				event = parser.next();
			}
		}catch(Exception e) {
			Log.e(TAG, "["+"node:"+node+"][xml:"+xml+"] pull bundle failed(Exception)", e);
		} finally {
			if(null != reader) {
				reader.close();
				reader = null;
			}			
		}
		return null;
	}
	
	/** 解析节点信息列表 */
	public List<Bundle> getBundleList(String node) {
		List<Bundle> bundles = new ArrayList<Bundle>();
		
		Bundle bundle = null;
		StringReader reader = null;
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		
		try {
			reader = new StringReader(xml);
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			parser.setInput(reader);
			int event = parser.getEventType();
			while(XmlPullParser.END_DOCUMENT != event) { //会到达END_DOCUMENT
				switch(event) {
					case XmlPullParser.START_TAG: {
						String key = parser.getName(); //获取节点名称
						if(key.equals(node)) {
							// The helper consumes events up to the node's end tag, so the next
							// call to next() here resumes after that node.
							bundle = getBundle(parser, node);
							bundles.add(bundle);
						}
					}
						break;
				}
				event = parser.next();
			}
		}catch(Exception e) {
			Log.e(TAG, "["+"node:"+node+"][xml:"+xml+"] pull bundle list failed(Exception)", e);
			// Any failure throws away the bundles already collected, so callers get null rather
			// than a partial list.
			bundles = null;
		} finally {
			if(null != reader) {
				reader.close();
				reader = null;
			}
		}
		return bundles;
	}
	
	/** 解析节点信息 */
	private Bundle getBundle(XmlPullParser parser, String node) throws XmlPullParserException, IOException {
		boolean done = false;
		Bundle bundle = new Bundle();
		String key = null;
		String value = null;
		
		//名称,值各自属于一个独立的节点,所以只需互相匹配一次就行
		int event = parser.next(); //直接在下面会到跳过其后第一个节点
		while(!done && (XmlPullParser.END_DOCUMENT != event)) { //会到达END_DOCUMENT
			switch(event) {
				case XmlPullParser.START_TAG:
					key = parser.getName();
					value = null;
					break;
				case XmlPullParser.END_TAG:
					if(parser.getName().equals(node)) {
						done = true;
					}else if((null != key) && (null != value) && key.equals(parser.getName())) {
						bundle.putString(key, value);
					}
					key = null;
					value = null;
					break;
				case XmlPullParser.TEXT:
					value = parser.getText();
					break;
				default:
					break;
			}
			// Once done, the parser is left on the node's end tag for the caller.
			if(!done) {
				event = parser.next();
			}
		}
		return bundle;
	}
}
