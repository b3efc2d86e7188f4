/*
 * Parses a VAST 2 ad response into fields that callers read through getters, and fires its
 * tracking URLs on request. parseFromUri fetches the XML over HTTP and hands it to
 * parseFromString, which builds a DOM and runs parseDocument. parseDocument walks the document
 * with XPath, fills the media, click, duration, resource and tracker fields, follows a Wrapper's
 * VASTAdTagURI by calling parseFromUri again, then reads the SCLinearMenuExtension and
 * SCClickThruExtension entries. The same instance is reused along a wrapper chain, so tracker
 * lists and menu icons gather entries from every hop. Results reach the caller through
 * ParserListener, which must be set before parsing starts; callTracker later sends the stored URLs
 * for a named event.
 */
package com.peltevel.android.model;

import android.util.Log;

import com.peltevel.android.OIS;
import com.peltevel.android.utils.OIShttp;
import com.peltevel.android.utils.OISlog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds the state of one parse chain; flags such as displayAd and error are only ever set to true,
 * so each ad needs a new instance.
 */
public class OISvast2{

	
	/**
	 * Wrapper hops left: each followed VASTAdTagURI decrements it, and at 0 the next wrapper fires
	 * the error tracker instead of being fetched, so a chain follows at most 10 wrappers.
	 */
	private int maxWrapper = 10;
	
	/**
	 * Scratch result of the latest XPath query; parseDocument reassigns it for almost every query,
	 * so it only holds meaning right after an evaluate call.
	 */
	private NodeList nodes;
	private Document document;
	/**
	 * Source of the minimum bitrate used to pick the MP4 media file.
	 */
	private OISconfig config;
	
	/**
	 * Set once the error tracker has fired; while true, callTracker sends nothing for any key.
	 */
	private boolean error = false;
	
	/**
	 * URL of the last VASTAdTagURI that was followed.
	 */
	private String wrapper = "";
	private String media = "";
	private String click = "";
	private int duration = 0;
	private String resource = "";
	private String params = "";
	/**
	 * Maps an event key (error, impression, click, or a Tracking event attribute) to its URLs;
	 * lists are appended to on every parse in a wrapper chain, so an inline ad's URLs are sent
	 * together with those of each wrapper before it.
	 */
	private Map<String, ArrayList<String>> tracker = new HashMap<String, ArrayList<String>>();
	
	/**
	 * Wrapper or InLine, taken from the /VAST/Ad children; it stays empty when neither exists, and
	 * with adSlotType it forms getPath.
	 */
	private String xmlType = "";
	/**
	 * Linear, NonLinearAds, the forced type, or empty; chooses which branch of parseDocument reads
	 * the creative.
	 */
	private String adSlotType = "";
	private String resourceType = "";
	private String creativeType = "";
	private String mediaType = "";
	private int resourceWidth;
	private int resourceHeight;
	private int mediaWidth;
	private int mediaHeight;
	private boolean mediaScalable = true;
	private String apiFramework = "";
	private boolean mediaMaintainAspectRatio = true;
	
	/**
	 * Whole XML text of a Linear ad that also carries NonLinearAds, kept for getReminder; empty
	 * otherwise.
	 */
	private String reminder = "";
	
	private String xmlContent = "";
	/**
	 * When non-empty, it is used as adSlotType instead of detecting Linear or NonLinearAds.
	 */
	private String forceType = "";
	
	/**
	 * Set just before the single retry through OISvast2wrapper.toVAST2; a second failure then
	 * reports onParseError, and setAdType reports display for an ad parsed this way.
	 */
	private boolean displayAd = false;
	
	/**
	 * Set by a missing media file, an unknown slot type or any exception in parseDocument; it
	 * selects onParseError instead of onParseComplete.
	 */
	private boolean hasErrors = false;
	
	/**
	 * Empty until setAdType or setAdTypeTo fills it; once set, setAdType leaves it unchanged.
	 */
	private String adType = "";
	
	private ArrayList<SClinearIcon> linearMenuIcons = new ArrayList<SClinearIcon>();
	private ArrayList<SClinearButton> linearMenuButtons = new ArrayList<SClinearButton>();
	
	/**
	 * Defaults used when the SCLinearMenuExtension omits an attribute; the two fade values are
	 * milliseconds.
	 */
	private String linearMenuPosition = "overlay";
	private long linearMenuFadeOutAfter = 3000;
	private long linearMenuFadeOutDuration = 500;
	private int linearMenuMaxHeightPercent = 20;
	private int linearMenuHeight = 0;
	private String linearMenuVersion = "1.0";
	
	private String clickExtension = "";
	
    /**
     * Locale for lowercasing extension attribute values.
     */
    Locale loc = Locale.getDefault();

	public OISvast2(OISconfig config) {
		this.config = config;
	}
	
	/**
	 * Callbacks for the end of a parse chain: onParseComplete after a document with no errors and
	 * no wrapper left to follow, onParseError after an XML, fetch or content failure.
	 */
	public static interface ParserListener {
		public void onParseComplete();
		public void onParseError();
	}

	private OIS.TrackingListener trackingListener;
	
	private ParserListener parserListener;

	/**
	 * Stores the XML and forced type for parseDocument, which reads forceType for the slot type
	 * and xmlContent for the reminder.
	 */
	public void parseFromString(String xmlContent, String forceType) {
		this.xmlContent = xmlContent;
		this.forceType = forceType;
		
		try {
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        factory.setNamespaceAware(true);
	        // ad XML comes from the network, so external entities are not resolved
	        try {
	        	factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (ParserConfigurationException ignored) {
	        }
	        factory.setExpandEntityReferences(false);
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        // Parses from a StringReader, so the XML text is read from memory with no further
	        // fetch.
	        document = builder.parse(new InputSource(new StringReader(xmlContent)));
	        parseDocument();
		} catch (final Exception e) {
			// The first failure to build the DOM retries once with the text passed through
			// OISvast2wrapper.toVAST2 and marks the ad as display; displayAd stays true, so any
			// later failure caught here goes straight to onParseError.
			if(displayAd == false) {
				displayAd = true;
				parseFromString(OISvast2wrapper.toVAST2(xmlContent,0,0), forceType);	
			} else {
				OISlog.w("parseFromString Failed");
				if(parserListener != null) {
					parserListener.onParseError();
				}
			}
		}
	}
	
	/**
	 * Notified by callTracker with the event key after that key's URLs are sent.
	 */
	public void setTrackingListener(OIS.TrackingListener trackingListener) {
		this.trackingListener = trackingListener;
	}
	
	/**
	 * Must be set before parsing, since the listener is read when each pass ends.
	 */
	public void setParserListener(ParserListener parserListener) {
		this.parserListener = parserListener;
	}
	
	public ParserListener getParserListener(){
		return parserListener;
	}
	
	/**
	 * The fetch answer is parsed with no forced type; a failed request reports onParseError.
	 */
	public void parseFromUri(String uri) {
		// The fetch runs through OIShttp and its answer arrives in the listener below; nothing is
		// parsed in this method itself.
		OISlog.i("Parsing "+uri);
		OIShttp http = new OIShttp();
		http.setHttpListener(new OIShttp.HttpListener() {
			
			@Override
			public void onResponse(String response, String header) {
				parseFromString(response, "");
			}
			
			@Override
			public void onError(String result) {
				if(parserListener != null) {
					parserListener.onParseError();
				}
			}
		});
		http.get(uri);
	}
	
		
	/**
	 * Reads the DOM built by parseFromString in a fixed order: ad kind, error and impression URLs,
	 * wrapper click tracking, the inline creative, tracking events, wrapper follow-up, then
	 * extensions. Any exception jumps to the catch, skipping every later step. It must run after
	 * document is set, since every query reads it.
	 */
	public void parseDocument() {
		
		boolean ready = true;
		try{
		
			XPath xPath =  XPathFactory.newInstance().newXPath();
			
	        // Wrapper is checked first, so a document holding both a Wrapper and an InLine ad is
	        // treated as a wrapper.
	        nodes = (NodeList) xPath.evaluate("/VAST/Ad/Wrapper", document, XPathConstants.NODESET);
	        if(nodes.getLength() > 0) {
	        	xmlType = "Wrapper";
	        } else {
	        	nodes = (NodeList) xPath.evaluate("/VAST/Ad/InLine", document, XPathConstants.NODESET);
	        	if(nodes.getLength() > 0) {
	        		xmlType = "InLine";
	        	} 
	        }
	        OISlog.i("VAST2 found "+xmlType);
	        
	        
	       	// Error
	        nodes = (NodeList) xPath.evaluate("/VAST/Ad/"+xmlType+"/Error", document, XPathConstants.NODESET);
	        // Each key list is created once and then appended to, so a later hop in a wrapper
	        // chain adds its URLs after the earlier ones.
	        if(tracker.containsKey("error") == false) {	
		        tracker.put("error", new ArrayList<String>());
	        }
	        for(int i = 0; i < nodes.getLength();i++) {
	        	tracker.get("error").add(nodes.item(i).getTextContent().trim());
	        }
	        
	       	// Impression
	        nodes = (NodeList) xPath.evaluate("/VAST/Ad/"+xmlType+"/Impression", document, XPathConstants.NODESET);
	        if(tracker.containsKey("impression") == false) {	
		        tracker.put("impression", new ArrayList<String>());
	        }
	        for(int i = 0; i < nodes.getLength();i++) {
	        	tracker.get("impression").add(nodes.item(i).getTextContent().trim());
	        }
	        
	        // Wrappers carry no media here; only their click tracking URLs are kept so they fire
	        // along with the inline ad's.
	        if(xmlType.equals("Wrapper")) {
	        	
		        nodes = (NodeList) xPath.evaluate("/VAST/Ad/"+xmlType+"/Creatives/Creative/Linear/VideoClicks/ClickTracking", document, XPathConstants.NODESET);
		        if(tracker.containsKey("click") == false) {	
			        tracker.put("click", new ArrayList<String>());
		        }
		        for(int i = 0; i < nodes.getLength();i++) {
		        	tracker.get("click").add(nodes.item(i).getTextContent().trim());
		        }
	        	
	        }
	        
	        
	        if(xmlType.equals("InLine")) {
	        	
	        	
	        	
    	        // A forced type skips detection and getPath uses it as the creative child name,
    	        // e.g. forceType NonLinearAds reads
    	        // /VAST/Ad/InLine/Creatives/Creative/NonLinearAds.
    	        if(forceType.length() > 0) {
    	        	adSlotType = forceType;
    	        	OISlog.i("VAST2 force type "+adSlotType);
    	        } else {
			        // Linear ?
			        nodes = (NodeList) xPath.evaluate("/VAST/Ad/"+xmlType+"/Creatives/Creative/Linear", document, XPathConstants.NODESET);
			        // Linear wins when both Linear and NonLinearAds exist; the NonLinearAds part
			        // is then kept only as the reminder XML.
			        if(nodes.getLength() > 0) {
		        		adSlotType = "Linear";
		        		
		        		// Is this a reminder?
		    	        nodes = (NodeList) xPath.evaluate("/VAST/Ad/"+xmlType+"/Creatives/Creative/NonLinearAds", document, XPathConstants.NODESET);
		    	        if(nodes.getLength() > 0) {
		    	        	reminder = xmlContent;
		    	        	OISlog.i("VAST2 Typ Linear with Reminder");
		    	        } else {
		    	        	OISlog.i("VAST2 Typ Linear");
		    	        }
			        } else {
			        	nodes = (NodeList) xPath.evaluate("/VAST/Ad/"+xmlType+"/Creatives/Creative/NonLinearAds", document, XPathConstants.NODESET);
			        	if(nodes.getLength() > 0) {
			        		adSlotType = "NonLinearAds";
			        		OISlog.i("VAST2 Typ NonLinear");
			        	}
			        }
    	        }
        

		        if(adSlotType.equals("Linear")) {
		        	Node theMediaNode = null;
		        	
		        	// Bitrate choice, e.g. minimum 500 with MP4 files of 300, 400 and 800 in that
		        	// document order: the first query matches 300 and 400 and the last match, 400,
		        	// is taken. With only 800 and 1200 present, nothing is at or below 500, so the
		        	// first at or above it, 800, is taken. With no minimum set, the last MP4 in
		        	// document order is used.
		        	if(config.getMinBitrate() > 0) {
		        		nodes = (NodeList) xPath.evaluate(getPath()+"/MediaFiles/MediaFile[contains(@type,'/mp4')][@bitrate<="+config.getMinBitrate()+"]", document, XPathConstants.NODESET);
		        		if(nodes.getLength() > 0) {
			        		Node mediaFile = nodes.item(nodes.getLength()-1);
			        		theMediaNode = mediaFile;
			        	} else {
			        		nodes = (NodeList) xPath.evaluate(getPath()+"/MediaFiles/MediaFile[contains(@type,'/mp4')][@bitrate>="+config.getMinBitrate()+"]", document, XPathConstants.NODESET);
			        		if(nodes.getLength() > 0) {
				        		Node mediaFile = nodes.item(0);
				        		theMediaNode = mediaFile;
			        		} 
			        	}
		        	} else {
		        		nodes = (NodeList) xPath.evaluate(getPath()+"/MediaFiles/MediaFile[contains(@type,'/mp4')]", document, XPathConstants.NODESET);
		        		if(nodes.getLength() > 0) {
			        		Node mediaFile = nodes.item(nodes.getLength()-1);
			        		theMediaNode = mediaFile;
		        		} 
		        	} 
		        	
		        	
		        	// Each attribute is read only when present; a width or height that is not an
		        	// integer throws and ends the parse in the outer catch.
		        	if(theMediaNode != null) {
						String type = "";
		        		if(theMediaNode.getAttributes().getNamedItem("type") != null) {
		        			type = theMediaNode.getAttributes().getNamedItem("type").getTextContent().trim();
		        		}
						if(theMediaNode.getAttributes().getNamedItem("width") != null) {
							mediaWidth = Integer.parseInt(theMediaNode.getAttributes().getNamedItem("width").getTextContent().trim());
						}
						if(theMediaNode.getAttributes().getNamedItem("height") != null) {
							mediaHeight = Integer.parseInt(theMediaNode.getAttributes().getNamedItem("height").getTextContent().trim());
						}
						if(theMediaNode.getAttributes().getNamedItem("scalable") != null) {
							mediaScalable = Boolean.parseBoolean(theMediaNode.getAttributes().getNamedItem("scalable").getTextContent().trim());
						}
						if(theMediaNode.getAttributes().getNamedItem("maintainAspectRatio") != null) {
							mediaMaintainAspectRatio = Boolean.parseBoolean(theMediaNode.getAttributes().getNamedItem("maintainAspectRatio").getTextContent().trim());
						}
						mediaScalable = true;
						mediaMaintainAspectRatio = true;

						if(theMediaNode.getAttributes().getNamedItem("apiFramework") != null) {
							apiFramework = theMediaNode.getAttributes().getNamedItem("apiFramework").getTextContent().trim();
						}

						String mediaUrl = theMediaNode.getTextContent().trim();

						// The type attribute decides how the URL is stored: video and image types
						// go to media with mediaType set, a JavaScript type also fills resource
						// and creativeType as vpaid, and any other type leaves media unchanged.
						if(type.equals("video/mp4") || type.equals("video/mpeg")) {
							media = mediaUrl;
							mediaType = "video";
						} else if(type.equals("image/jpeg") || type.equals("image/png") || type.equals("image/gif")) {
							media = mediaUrl;
							mediaType = "image";
						} else if(type.equals("application/x-javascript") || type.equals("application/javascript")) {
							resource = mediaUrl;
							media = mediaUrl;
							mediaType = "vpaid";
							creativeType = type;
						}	
	        			
	        		} 
	        	
	        	
	        	
	        		// An empty media URL means no usable MediaFile; it marks hasErrors and fires
	        		// the error tracker, yet the rest of the document is still read.
	        		if(media.length() == 0) {
	        			OISlog.w("VAST2 no supported MediaFile found!");
	        			hasErrors = true;
	        			callTracker("error");
	        		}
					
				
			        // Inline click tracking URLs join any collected from wrappers under the same
			        // click key.
			        nodes = (NodeList) xPath.evaluate(getPath()+"/VideoClicks/ClickTracking", document, XPathConstants.NODESET);
			        if(tracker.containsKey("click") == false) {	
				        tracker.put("click", new ArrayList<String>());
			        }
			        for(int i = 0; i < nodes.getLength();i++) {
			        	tracker.get("click").add(nodes.item(i).getTextContent().trim());
			        }
			        
			        // Only the first ClickThrough is kept.
			        nodes = (NodeList) xPath.evaluate(getPath()+"/VideoClicks/ClickThrough", document, XPathConstants.NODESET);
			        if(nodes.getLength() > 0) {
			        	click = nodes.item(0).getTextContent().trim();
			        }
			        
			        nodes = (NodeList) xPath.evaluate(getPath()+"/Duration", document, XPathConstants.NODESET);
			        if(nodes.getLength() > 0) {
						String[] array = nodes.item(0).getTextContent().trim().split(":");
			        	if(array.length == 3) {
	
			        		// Duration is HH:MM:SS turned into seconds, e.g. "00:01:30" gives
			        		// 0*3600 + 1*60 + 30 = 90. Any other number of parts leaves duration
			        		// at 0; a fractional seconds part is cut to whole seconds.
			        		duration = (int) Double.parseDouble(array[2])+(Integer.parseInt(array[1])*60)+(Integer.parseInt(array[0])*60*60);
			        	}
			        } 
			        
			        // The AdParameters text is kept whole for getParams.
			        nodes = (NodeList) xPath.evaluate(getPath()+"/AdParameters", document, XPathConstants.NODESET);
			        if(nodes.getLength() > 0) {
			        	params = nodes.item(0).getTextContent().trim();
			        } 
			        
			        
		        } else if(adSlotType.equals("NonLinearAds")) {
		        
			        // Size is set only when both width and height are present.
			        nodes = (NodeList) xPath.evaluate(getPath()+"/NonLinear", document, XPathConstants.NODESET);
			        if(nodes.getLength() > 0) {
			        	if(nodes.item(0).getAttributes().getNamedItem("width") != null && nodes.item(0).getAttributes().getNamedItem("height") != null) {
				        	resourceWidth = Integer.parseInt(nodes.item(0).getAttributes().getNamedItem("width").getTextContent().trim());
							resourceHeight = Integer.parseInt(nodes.item(0).getAttributes().getNamedItem("height").getTextContent().trim());
			        	}
			        } 
			        
					if(nodes.item(0).getAttributes().getNamedItem("scalable") != null) {
						mediaScalable = Boolean.parseBoolean(nodes.item(0).getAttributes().getNamedItem("scalable").getTextContent().trim());
					}
					if(nodes.item(0).getAttributes().getNamedItem("maintainAspectRatio") != null) {
						mediaMaintainAspectRatio = Boolean.parseBoolean(nodes.item(0).getAttributes().getNamedItem("maintainAspectRatio").getTextContent().trim());
					}
					if(nodes.item(0).getAttributes().getNamedItem("apiFramework") != null) {
						apiFramework = nodes.item(0).getAttributes().getNamedItem("apiFramework").getTextContent().trim();
					}
					
					
				    // Resource kinds are tried in the order StaticResource, HTMLResource,
				    // IFrameResource, and the first one present wins; only StaticResource supplies
				    // a creativeType.
				    nodes = (NodeList) xPath.evaluate(getPath()+"/NonLinear/StaticResource", document, XPathConstants.NODESET);
				    if(nodes.getLength() > 0) {
			        	resource = nodes.item(0).getTextContent().trim();
			        	resourceType = "StaticResource";
			        	if(nodes.item(0).getAttributes().getNamedItem("creativeType") != null) {
							creativeType = nodes.item(0).getAttributes().getNamedItem("creativeType").getTextContent().trim();
						}
			        } else {
					    nodes = (NodeList) xPath.evaluate(getPath()+"/NonLinear/HTMLResource", document, XPathConstants.NODESET);
					    if(nodes.getLength() > 0) {
				        	resource = nodes.item(0).getTextContent().trim();
				        	resourceType = "HTMLResource";
				        } else {
						    nodes = (NodeList) xPath.evaluate(getPath()+"/NonLinear/IFrameResource", document, XPathConstants.NODESET);
						    if(nodes.getLength() > 0) {
					        	resource = nodes.item(0).getTextContent().trim();
					        	resourceType = "IFrameResource";
					        }
				        }
			        }
					
			        nodes = (NodeList) xPath.evaluate(getPath()+"/NonLinear/NonLinearClickThrough", document, XPathConstants.NODESET);
			        if(nodes.getLength() > 0) {
			        	click = nodes.item(0).getTextContent();
			        }
			        
			        
		        } else {
		        	// kein ADstype
		        	OISlog.w("VAST2 no adSlot type found (capped?)");
		        	// With no slot type, hasErrors is set without firing the error tracker, and
		        	// the listener gets onParseError.
		        	hasErrors = true;
		        }
	        
	        }
	        
	        
	        // TrackingEvents
	        nodes = (NodeList) xPath.evaluate(getPath()+"/TrackingEvents/Tracking", document, XPathConstants.NODESET);
	        for(int i = 0; i < nodes.getLength();i++) {
	        	// Events are grouped by their event attribute, e.g. two Tracking elements with
	        	// event start add two URLs under the key start; an element without that attribute
	        	// throws and ends the parse in the catch.
	        	String key = nodes.item(i).getAttributes().getNamedItem("event").getTextContent().trim();
	        	
		        if(tracker.containsKey(key) == false) {	
			        tracker.put(key, new ArrayList<String>());
		        }

	        	tracker.get(key).add(nodes.item(i).getTextContent().trim());
	        }
	        
	        
			// Wrapper !
	        nodes = (NodeList) xPath.evaluate("/VAST/Ad/Wrapper/VASTAdTagURI", document, XPathConstants.NODESET);
	        // Only the first VASTAdTagURI is followed.
	        if(nodes.getLength() > 0) {
	        	if(maxWrapper > 0) {	
	        		wrapper = nodes.item(0).getTextContent().trim();
	        		maxWrapper--;
	        		// Clearing ready keeps this pass from calling onParseComplete or onParseError;
	        		// only the parse of the fetched wrapper target, or a failed fetch, reports to the listener.
	        		ready = false;
	        		parseFromUri(wrapper);
	        	} else {
	        		// With the hop limit used up the chain stops here and the error tracker fires;
	        		// ready stays true, so this pass still reports to the listener.
	        		callTracker("error");
	        	}
	        } 
	        
	        
			
			
	       	// SCLinearMenuExtension
	        // Icons
	        Node lmeMainNode = (Node) xPath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Icons", document, XPathConstants.NODE);
	        if(lmeMainNode != null) {
	            Node lmePosition = lmeMainNode.getAttributes().getNamedItem("position");
	            if(lmePosition != null) {
			       // The value is lowercased before the check, so TOP or Bottom are accepted; any
			       // other value falls back to overlay.
			       String pos = lmePosition.getTextContent().toLowerCase(loc).trim();
			       if(pos.equals("bottom") || pos.equals("top")) {
			    	   linearMenuPosition = pos;
			       } else {
			    	   linearMenuPosition = "overlay";
			       }
	            } else {
	            	linearMenuPosition = "overlay";
	            }
	            
	            Node lmeFadeOutAfter = lmeMainNode.getAttributes().getNamedItem("fadeOutAfter");
	            if(lmeFadeOutAfter != null) {
			       // The value is seconds turned into milliseconds, e.g. 2.5 gives 2500; a
			       // non-numeric value throws into the outer catch.
			       double val = Double.valueOf(lmeFadeOutAfter.getTextContent().toLowerCase(loc).trim());
			       val = val *1000;
			       linearMenuFadeOutAfter = Double.valueOf(val).longValue();
	            }
	            
	            Node lmeFadeOutAnimationDuration = lmeMainNode.getAttributes().getNamedItem("fadeOutAnimationDuration");
	            if(lmeFadeOutAnimationDuration != null) {
			       double val = Double.valueOf(lmeFadeOutAnimationDuration.getTextContent().toLowerCase(loc).trim());
			       val = val *1000;
			       linearMenuFadeOutDuration = Double.valueOf(val).longValue();
	            }
	            
	            Node lmeMaxIconHeightPercent = lmeMainNode.getAttributes().getNamedItem("maxIconHeightPercent");
	            if(lmeMaxIconHeightPercent != null) {
			       // It must be a plain integer such as 20; a value like 20.5 throws into the
			       // outer catch.
			       linearMenuMaxHeightPercent = Integer.valueOf(lmeMaxIconHeightPercent.getTextContent().toLowerCase(loc).trim());
	            }

	        }
			
	        // Icons are appended to linearMenuIcons on each parse, so a wrapper chain whose
	        // documents each carry icons collects all of them.
	        nodes = (NodeList) xPath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Icons/Icon", document, XPathConstants.NODESET);
	        for(int i = 0; i < nodes.getLength();i++) {
	        	Node lmeIcon = nodes.item(i);

	        	SClinearIcon ico = new SClinearIcon();
	        	
	        	if(lmeIcon.getAttributes().getNamedItem("width") != null) {
	        		ico.width = Integer.parseInt(lmeIcon.getAttributes().getNamedItem("width").getTextContent().trim());
	        	}
	        	if(lmeIcon.getAttributes().getNamedItem("height") != null) {
	        		ico.height = Integer.parseInt(lmeIcon.getAttributes().getNamedItem("height").getTextContent().trim());
	        	}
	            if(lmeIcon.getAttributes().getNamedItem("xPosition") != null) {
	            	ico.xPos = lmeIcon.getAttributes().getNamedItem("xPosition").getTextContent().toLowerCase(loc).trim();
	            }
	            if(lmeIcon.getAttributes().getNamedItem("yPosition") != null) {
	                ico.yPos = lmeIcon.getAttributes().getNamedItem("yPosition").getTextContent().toLowerCase(loc).trim();
	            }
	            
				// These queries are relative to the current Icon element, so each one reads only
				// that icon's children.
				Node node = (Node) xPath.evaluate("SocialMedia", lmeIcon, XPathConstants.NODE);
				if(node != null && node.getAttributes().getNamedItem("type") != null) {
					ico.socialNetwork = node.getAttributes().getNamedItem("type").getTextContent().toLowerCase(loc).trim();
	        	}
				node = (Node) xPath.evaluate("SocialMedia/SocialMediaText", lmeIcon, XPathConstants.NODE);
				if(node != null) {
					ico.socialMessage = node.getTextContent().trim();
	        	}
				node = (Node) xPath.evaluate("SocialMedia/SocialMediaURL", lmeIcon, XPathConstants.NODE);
				if(node != null) {
					ico.socialURL = node.getTextContent().trim();
	        	}
				node = (Node) xPath.evaluate("SocialMedia/StaticResource", lmeIcon, XPathConstants.NODE);
				if(node != null) {
					ico.socialImage = node.getTextContent().trim();
	        	}
				
				
				node = (Node) xPath.evaluate("IconClicks/IconClickThrough", lmeIcon, XPathConstants.NODE);
				if(node != null) {
					ico.click = node.getTextContent().trim();
	        	}
				node = (Node) xPath.evaluate("IconClicks/IconClickFallback", lmeIcon, XPathConstants.NODE);
				if(node != null) {
					ico.clickBack = node.getTextContent().trim();
	        	}
				node = (Node) xPath.evaluate("IconClicks/IconClickTracking", lmeIcon, XPathConstants.NODE);
				if(node != null) {
					ico.clickTrack = node.getTextContent().trim();
	        	}
				
				
				// The first StaticResource child, in document order and of any type, becomes the
				// main resource; the query below picks out the one typed highlightImage.
				node = (Node) xPath.evaluate("StaticResource", lmeIcon, XPathConstants.NODE);
				if(node != null) {
					ico.resource = node.getTextContent().trim();
					if(node.getAttributes().getNamedItem("creativeType") != null) {
						ico.resourceType = node.getAttributes().getNamedItem("creativeType").getTextContent().trim();
					}
	        	}
				node = (Node) xPath.evaluate("StaticResource[@type='highlightImage']", lmeIcon, XPathConstants.NODE);
				if(node != null) {
					ico.hiResource = node.getTextContent().trim();
	        	}
				
				
				linearMenuIcons.add(ico);
	        	
	        }      
	       
	        // ClickThrough Extension
	        nodes = (NodeList) xPath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCClickThruExtension']/ClickThrough", document, XPathConstants.NODESET);
	        if(nodes.getLength() > 0) {
	        	clickExtension = nodes.item(0).getTextContent().trim();
	        }
	        
	        // linearMenuVersion
			Node node = (Node) xPath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Version", document, XPathConstants.NODE);
			if(node != null) {
				linearMenuVersion = node.getTextContent().trim();
        	}
	        
	        
	        // buttons
	        node = (Node) xPath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Buttons", document, XPathConstants.NODE);
			if(node != null) {

				nodes = (NodeList) xPath.evaluate("/VAST/Ad/Extensions/Extension[@name='SCLinearMenuExtension']/Buttons/Button", document, XPathConstants.NODESET);
		        for(int i = 0; i < nodes.getLength();i++) {
		        	Node lmeButton = nodes.item(i);
		
		        	SClinearButton button = new SClinearButton();
		
					node = (Node) xPath.evaluate("ButtonTitle", lmeButton, XPathConstants.NODE);
					if(node != null) {
						button.title = node.getTextContent().trim();
		        	}
					
					node = (Node) xPath.evaluate("ButtonClicks/ButtonClickThrough", lmeButton, XPathConstants.NODE);
					if(node != null) {
						button.click = node.getTextContent().trim();
		        	}
					node = (Node) xPath.evaluate("ButtonClicks/ButtonClickFallback", lmeButton, XPathConstants.NODE);
					if(node != null) {
						button.clickBack = node.getTextContent().trim();
		        	}
					node = (Node) xPath.evaluate("ButtonClicks/ButtonClickTracking", lmeButton, XPathConstants.NODE);
					if(node != null) {
						button.clickTrack = node.getTextContent().trim();
		        	}
					
					linearMenuButtons.add(button);
					
		        }
	        
	        }
	        
	        
	        
	        
		
		} catch(Exception e) {
			// Any failure above lands here, leaving the fields filled up to that point; the error
			// tracker fires only if it has URLs and has not fired yet.
			hasErrors = true;
			e.printStackTrace();
			OISlog.w("parseDocument Failed");
			callTracker("error");
		}
		
		// Only a pass that did not start a wrapper fetch reports; on success the ad type is fixed
		// first so the listener can read getAdType.
		if(parserListener != null && ready && !hasErrors ) {
			setAdType();
			parserListener.onParseComplete();
		} else if(parserListener != null && ready && hasErrors ) {
			parserListener.onParseError();
		}
        
	
	}
	
	
	/**
	 * Sets adType once: vast2 by default, display after the toVAST2 retry, and vpaid, overriding
	 * both, when apiFramework is VPAID in any letter case.
	 */
	private void setAdType() {
		if(adType.length() <= 0) {
			adType = "vast2";
			if(displayAd) {
				adType = "display";
			}
			if(getApiFramework().toUpperCase(Locale.ENGLISH).equals("VPAID"))  {
				adType = "vpaid";
			}
		}
	}
	
	public String getAdType() {
		return adType;
	}
	
	/**
	 * A type set here before the parse completes is kept, since setAdType only fills an empty
	 * adType.
	 */
	public void setAdTypeTo(String type) {
		adType = type;
	}
	
	/**
	 * Builds the creative path from xmlType and adSlotType, e.g.
	 * /VAST/Ad/InLine/Creatives/Creative/Linear; it gives that path only after parseDocument has
	 * set both.
	 */
	private String getPath() {
	    return "/VAST/Ad/"+xmlType+"/Creatives/Creative/"+adSlotType;
	}
	
	
	
	public String getMediaFile() {
		return media;
	}
	
	public String getMediaType() {
		return mediaType;
	}
	
	public String getClickThrough() {
		return click;
	}
	
	public String getResource() {
		return resource;
	}
	
	public String getResourceType() {
		return resourceType;
	}

	public int getResourceWidth() {
		return resourceWidth;
	}
	public int getResourceHeight() {
		return resourceHeight;
	}
	
	public int getMediaWidth() {
		return mediaWidth;
	}
	public int getMediaHeight() {
		return mediaHeight;
	}
	public boolean isMediaScalable(){
		return mediaScalable;
	}
	
	public String getApiFramework(){
		return apiFramework;
	}
	
	public String getCreativeType(){
		return creativeType;
	}
	
	public boolean isMediaMaintainAspectRatio(){
		return mediaMaintainAspectRatio;
	}
	

	/**
	 * Sends a GET to each non-empty URL stored under the key, then tells the tracking listener the
	 * key; an absent key or an empty list sends nothing and notifies no one.
	 */
	public void callTracker(String key) {
		Log.i("","callTracker "+key);
		if(tracker.containsKey(key) && error == false) {
			ArrayList<String> theArray = tracker.get(key);
			if(theArray.size() > 0) {
				OISlog.d("callTracker "+key);
				// After error is set here, the check above makes every later call a no-op for all
				// keys.
				if(key == "error") {
					error = true;
				}
				for(int i = 0; i < theArray.size(); i++) {
					if(theArray.get(i) != null && theArray.get(i).length() > 0) {
						Log.i("","toCall "+theArray.get(i));
				        new OIShttp().get(theArray.get(i));
					}
				}
				
				if(trackingListener != null) {
					trackingListener.onEvent(key);
				}
				
			}
		}
	}
	
	/**
	 * Fires the key's URLs and then drops the key, so a second call does nothing; suited to events
	 * that must be sent only once.
	 */
	public void callTrackerAndDelete(String key) {
		if(tracker.containsKey(key)) {
			callTracker(key);
			tracker.remove(key);
		}
	}
	

	/**
	 * Returns the live list, so changes the caller makes affect what callTracker sends; null means
	 * the key was never collected.
	 */
	public ArrayList<String> getTracker(String key) {
		if(tracker.containsKey(key)) {	
			return tracker.get(key);
		}
		return null;
	}
	
	public String getReminder() {
		return reminder;
	}
	
	public int getDuration() {
		return duration;
	}
	
	public String getParams() {
		return params;
	}

	public ArrayList<SClinearIcon> getLinearMenuIcons(){
		return linearMenuIcons;
	}
	
	public ArrayList<SClinearButton> getLinearMenuButtons(){
		return linearMenuButtons;
	}
	
	public String getLinearMenuPosition(){
		return linearMenuPosition;
	}
	

	/**
	 * Only setLinearMenuHeight changes this value; parsing never does, so it stays 0 until a
	 * caller sets it.
	 */
	public int getLinearMenuHeight(){
		return linearMenuHeight;
	}
	
	public void setLinearMenuHeight(int value){
		linearMenuHeight = value;
	}
	
	public long getLinearMenuFadeOutAfter(){
		return linearMenuFadeOutAfter;
	}
	
	public long getLinearMenuFadeOutDuration(){
		return linearMenuFadeOutDuration;
	}
	
	public int getLinearMenuMaxHeightPercent(){
		return linearMenuMaxHeightPercent;
	}

	/**
	 * Holds one SCLinearMenuExtension icon; string parts default to empty and width and height to
	 * 0 when the XML omits them.
	 */
	public class SClinearIcon {
		 public int width;
		 public int height;
		 public String xPos = "";
		 public String yPos = "";
		 public String click = "";
		 public String clickBack = "";
		 public String clickTrack = "";
		 public String resource = "";
		 public String hiResource = "";
		 public String resourceType = "";
		 public String socialNetwork = "";
		 public String socialMessage = "";
		 public String socialURL = "";
		 public String socialImage = "";
	}
	
	/**
	 * Holds one SCLinearMenuExtension button; parts missing from the XML stay empty strings.
	 */
	public class SClinearButton {
		 public String click = "";
		 public String clickBack = "";
		 public String clickTrack = "";
		 public String title = "";
	}
	
	public String getClickExtension() {
		return clickExtension;
	}

	public String getLinearMenuVersion() {
		return linearMenuVersion;
	}
}
