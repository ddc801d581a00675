/*
 * Wraps one XmlPullParser over a UTF-8 stream and offers lookups by tag name. Every lookup
 * advances the same parser, so calls consume the document in order and a tag already passed is
 * never seen again by a later call.
 */
package com.brinorix.util;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 对xml文件进行解析
 * 
 */
public class XmlParser {
	
	private XmlPullParser parser;
	
	public XmlParser(InputStream is) {
		parser = Xml.newPullParser();
		
		try {
			// If setInput fails the error is only printed; later lookups then catch the parser's
			// exceptions and return an empty map, list or string.
			parser.setInput(is, "UTF-8");
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据tag获取第一个匹配标签的属性map
	 * @param tag
	 * @return Map
	 */
	public Map<String, String> getAttributes(String tag) {
		Map<String, String> map = new HashMap<String, String>();
		
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (tag.equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); ++i) {
							map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						// Stops on the matching start tag and leaves the parser there, so a second
						// call for the same tag returns the same attributes.
						break;
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return map;
	}
	
	/**
	 * 根据tag找到列表
	 * 
	 * @param tag
	 * @return List<Map<String,String>>
	 */
	public List<Map<String, String>> getList(String tag) {
	    List<Map<String, String>> list = new ArrayList<Map<String,String>>();
	    try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // Collects every remaining match and leaves the parser at END_DOCUMENT, so any
                    // later lookup on this instance finds nothing.
                    if (tag.equals(parser.getName())) {
                        Map<String, String> map = new HashMap<String, String>();
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                        list.add(map);
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	    
	    return list;
	}

	/**
	 * 根据attribute来获取值
	 * @param tag
	 * @param attribute
	 * @return String
	 */
	public String getAttribute(String tag, String attribute) {
		
		try {
			Map<String, String> attributes = getAttributes(tag);
			if (attributes.containsKey(attribute)) {
				return attributes.get(attribute);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty string both when the tag is missing and when it lacks the attribute.
		return "";
	}
}
