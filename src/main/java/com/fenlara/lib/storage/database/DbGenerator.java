/*
 * Reads a gzip-compressed XML asset named "xmldata" with a pull parser and inserts categories,
 * items and their media into a SQLite database. Text fields are taken only from tags whose lang
 * attribute matches the requested language. It first scans a language listing and throws if the
 * requested language is not there when that listing closes. Objects under construction sit on a
 * stack: start tags push them, child tags fill the top entry, and end tags pop, insert it and
 * queue its icons, images, audio, itinerary KML or RSS on a five-thread pool. After parsing it
 * shuts the pool down and waits for a time read from the XML, updating the splash screen as the
 * queue drains. The static image size, isWifi and the timeout are set during generate, and
 * sizeAwareUrl and fullImageSizeAwareUrl read the image size afterwards.
 */
package com.fenlara.lib.storage.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.util.Xml;

import com.fenlara.lib.SplashScreen;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.data.RSSAdapter;
import com.fenlara.lib.parser.ItineraryParser;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.NetworkHelper;
import com.fenlara.lib.util.TrackAnalytics;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;

public class DbGenerator {
	private static final String TAG = "DbGenerator";
	
	/**
	 * Thrown by generate when the language listing closes without a matching entry; generate shuts
	 * the executor down before rethrowing it.
	 */
	public static class UnsupportedLanguageException extends Exception {
		private static final long serialVersionUID = 1L;
		public UnsupportedLanguageException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * Pixel size requested for full images. generate lowers it to 320 when Wi-Fi is not online,
	 * and nothing in this class raises it again, so later calls to fullImageSizeAwareUrl keep the
	 * smaller size.
	 */
	private static int SIZE_IMAGEFULL = 640;
	private static final int SIZE_IMAGETHUMB = 150;

	private static final String IMAGES = "images";

	private static final int ITEM_TYPE = 2;

	private static final int LINK_TYPE = 3;
	
	private static final int PLACE_TYPE = 0;

	/**
	 * Download kinds stored as map values in download; each selects which runnable is queued for a
	 * URL or category.
	 */
	private static final int TYPE_IMAGE = 1;

	private static final int TYPE_KML = 2;

	private static final int TYPE_AUDIO = 3;

	private static final int TYPE_RSS = 4;

	/**
	 * Attribute names read from category and object start tags.
	 */
	private static final String APARENT = "parentKey";

	private static final String AITEMTYPE = "type";

	private static final String ALISTTYPE = "listtype";

	private static final String AKEY = "key";

	/**
	 * Number of worker threads fetching assets while parsing continues.
	 */
	private static final int IMAGES_NTHREADS = 5;

	/**
	 * Element names, compared case-insensitively. "full" and "square" appear under both icon and
	 * media tags; the isIcon flag and the type of the stack top tell them apart.
	 */
	private static final String OBJECT = "object";

	private static final String CATEGORY = "category";

	private static final String MEDIA = "media";

	private static final String SUMMARY = "summary";

	private static final String URL = "url";

	private static final String TITLE = "title";

	private static final String DESCRIPTION = "content";

	private static final String STREET = "street";

	private static final String CITY = "city";

	private static final String COUNTRY = "country";

	private static final String MORE = "more";

	private static final String ICON = "icon";

	private static final String ICONFULL = "full";

	private static final String ICONSQUARE = "square";

	private static final String ICONMAP = "map";

	private static final int SIZE_ICONFULL = 320;

	public static final int SIZE_ICONMAP = 72;

	private static final int SIZE_BANNER = 320;

	private static final String BANNER = "banner";

	private static final String MEDIASQUARE = "square";

	private static final String MEDIAFULL = "full";

	private static final String CAPTION = "caption";

	private static final String ADURATION = "duration";
	
	private static final String ATHUMB = "thumb";

	private static final String ALTITUDE = "altitude";

	private static final String LONGITUDE = "longitude";

	private static final String LATITUDE = "latitude";

	private static final String RSS = "rss";

	private static final String AUDIOS = "audios";

	private static final String VIDEOS = "videos";

	private static final String EXTERNAL_ID = "externalId";

	private static final String SDATE = "startDate";

	private static final String EDATE = "endDate";

	private static final String HOURS = "hours";

	private static final String EMAIL = "email";

	private static final String PHONE = "telephone";

	private static final String PRICE = "price";

	private static final String ZIPCODE = "zipcode";

	private static final String STYLE = "style";

	private static final String STYLEID = "styleId";

	private static final String AEXTENSION = "extension";

	private static final String ACTYPE = "contentType";

	private static final String TIMEOUT = "timeout";

	private static final String AVAILABILITY = "availability";

	private static final String RATING = "rating";

	private static final String ALANG = "lang";

	private static final String ITINERARY = "itinerary";

	private static final String EXPIRATIONDATE = "expirationDate";

	private static final String BOOKINGLINK = "bookingLink";

	/**
	 * Only these extensions count as images in isImage, so only they cause sizeAwareUrl to rewrite
	 * a URL.
	 */
	public static final String IMG_JPG = "jpg";
	public static final String IMG_JPEG = "jpeg";
	public static final String IMG_PNG = "png";

	/**
	 * When the container closes before a matching item has been seen, the language is unsupported.
	 */
	private static final String LANGCONTAINER = "languagesBackoffice";
	private static final String LANGITEM = "languageBackoffice";

	/**
	 * Wait budget in minutes, read from the timeout tag. If the tag is absent it stays 0, and
	 * generate then does not wait for downloads at all.
	 */
	private static int timeoutMinutes=0;
	
	/**
	 * Public flag that generate clears when Wi-Fi is not online; nothing here sets it back to
	 * true.
	 */
	public static boolean isWifi = true;

	/**
	 * Generates database from raw XML.
	 * 
	 * @param context The context used to get the assets.
	 * @param lang Preferred language. Only matching data is inserted.
	 * @param db The database to insert data into.
	 * @throws UnsupportedLanguageException Thrown if the requested language
	 * 				is not found in the xml.
	 */
	public static void generate(Context context, String lang, SQLiteDatabase db) throws UnsupportedLanguageException {
		// Taken before any work, so the analytics timing covers parsing and the download wait.
		long startTime = System.currentTimeMillis();
		
		// Progress updates are only sent when the caller is the splash screen.
		SplashScreen splashScreenContext = null;
		if (context instanceof SplashScreen) {
			splashScreenContext = (SplashScreen) context;
		}
		
		if(!NetworkHelper.isNetworkOnline(ConnectivityManager.TYPE_WIFI, context))
		{
			SIZE_IMAGEFULL = 320;
			isWifi = false;
		}
		
		// Open the xml
		InputStream xmlStream = null;
		final AssetManager assetManager = context.getAssets(); 
		try {
			// If the asset cannot be opened, the error is only logged and xmlStream stays null;
			// parsing then goes ahead with that stream inside the try below.
			xmlStream = new GZIPInputStream(assetManager.open("xmldata"));
		} catch (IOException e) {
			Log.e(TAG, "Error uncompressing xml: "+e.getMessage());
		}
		
		boolean gotLanguage = false;
		// Stack containing currently processed items
		final LinkedList<Object> stack = new LinkedList<Object>();
		final boolean downloadAssets = true;
		// Cast so that getQueue can be reached later to measure how many downloads are still
		// pending.
		ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(IMAGES_NTHREADS);
		// Shared across the whole parse, so a URL or RSS category that appears again is not queued
		// a second time.
		Set<Object> downloaded = new HashSet<Object>();
		
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(xmlStream, null);
			int eventType = xpp.getEventType();
			String name;
			// Non-null only between an opening images, audios or videos tag in the wanted language
			// and its close; media tags are pushed only in that window.
			String currentmedia = null;
			// Gives each category and object its position in document order, starting at 1.
			int itemcounter = 0;
			boolean isIcon = false;
			boolean isItinerary = false;
			int loops = 0;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				loops++;
				// Keeps the splash screen alive every 100 parser events during long parses.
				if (splashScreenContext != null && loops % 100 == 0) {
					SplashScreen.update();
				}
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						Log.d(TAG, "Start Document");
						
						break;
		
					case XmlPullParser.START_TAG:
						name = xpp.getName();
						
						// Checked before the language test, so a timeout tag is honoured anywhere
						// in the document.
						if(name.equalsIgnoreCase(TIMEOUT)){
							try
							{
								timeoutMinutes=Integer.parseInt(xpp.nextText());
								
							}
							catch(NumberFormatException nfe){
								Log.e(TAG, "Timeout parse value fail:   " + android.util.Log.getStackTraceString(nfe));					
							}
						}
						
						// These run for every start tag, including those before the language is
						// found.
						DataVersion.readAndStoreDataVersionTag(splashScreenContext, xpp, name);
						DataVersion.readAndStoreLastUpdateTag(splashScreenContext, xpp, name);

						// Until the requested language is matched, every other tag, including
						// categories, is skipped.
						if (!gotLanguage) {
							// Before the wanted language is found, check for
                            // supported language listing.
							if (name.equalsIgnoreCase(LANGITEM)) {
								String cLang = xpp.nextText();
								Log.d(TAG, "Got lang: "+cLang+", requested: "+lang);
								if (cLang.equalsIgnoreCase(lang)) {
									gotLanguage = true;
								}
							}
							break;
						}
						
						if (name.equalsIgnoreCase(CATEGORY) || name.equalsIgnoreCase(OBJECT)) {
							// We have to determine the class of the object since 
							// it differs between categories and items.
							BaseItem object;
							if (name.equalsIgnoreCase(CATEGORY)) {
								object = new Category();
							} else {
								object = new Item();
							}
							// Depth is the stack size before the push: a top-level category gets 0
							// and an object inside it gets 1.
							object.depth = stack.size();
							object.key = xpp.getAttributeValue(null, AKEY);
							object.parent = xpp.getAttributeValue(null, APARENT);
							itemcounter++;
							object.position = itemcounter;
							object.type = compactType(xpp.getAttributeValue(null, ALISTTYPE),xpp.getAttributeValue(null, AITEMTYPE));
							stack.addLast(object);
							break;
						}
						
						// The new Media takes the key of the enclosing item and increments that
						// item's count for its media type.
						if (currentmedia != null && name.equalsIgnoreCase(MEDIA)) {
							Media media = new Media();
							media.type = currentmedia;
							BaseItem parentitem = (BaseItem)stack.getLast();
							media.key = parentitem.key;
							if (media.type.equals("image")) parentitem.nimages++;
							if (media.type.equals("audio")) parentitem.naudios++;
							if (media.type.equals("video")) parentitem.nvideos++;
							stack.addLast(media);
							break;
						}

						// Styles are treated similar to media
						if (name.equalsIgnoreCase(STYLE)) {
							Media media = new Media();
							media.type = "image";
							stack.addLast(media);
							break;
						}
						
						// Tags outside any open object carry no data and are ignored.
						if (stack.size() > 0) {
							
							// Check against currently wanted language
							String cLang = xpp.getAttributeValue(null, ALANG);
							Object currentobj = stack.getLast();
							
							// We got right language!
							if (cLang != null && cLang.equalsIgnoreCase(lang)) {
								
								// Marks the start of a media list, so the media tags inside it are
								// pushed and counted.
								if (name.equalsIgnoreCase(IMAGES)) {
									currentmedia = "image";
								} else if (name.equalsIgnoreCase(AUDIOS)) {
									currentmedia = "audio";
								} else if (name.equalsIgnoreCase(VIDEOS)) {
									currentmedia = "video";
								}
								
								// We determine the item subclass to treat the
								// start tag accordingly
								if (currentobj instanceof BaseItem) {
									BaseItem current = (BaseItem)currentobj;
									if (name.equalsIgnoreCase(TITLE)) {
										current.title = xpp.nextText();
									}
									
									// Integer.parseInt throws on non-numeric text. That exception
									// reaches the outer catch, which logs it and stops parsing.
									if (name.equalsIgnoreCase(EXTERNAL_ID)) {
										current.externalId = Integer.parseInt(xpp.nextText());
										M2ALog.d(TAG,"EXTERNALID-------------------  "+ current.externalId);
									} else if (name.equalsIgnoreCase(SUMMARY)) {
										current.summary = xpp.nextText();
									}
									if (currentobj instanceof Category) {
										Category currentCat = (Category)currentobj;
										if (name.equalsIgnoreCase(RSS)) {
											currentCat.url = xpp.nextText();
										} else {
											if (name.equalsIgnoreCase(DESCRIPTION))	currentCat.description = xpp.nextText();
										}
									} else if (currentobj instanceof Item) {
										Item currentItem = (Item)currentobj;
										if (name.equalsIgnoreCase(URL)) {
											currentItem.url = xpp.nextText();
										} else if (name.equalsIgnoreCase(DESCRIPTION)) {
											currentItem.description = xpp.nextText();
										} else if (name.equalsIgnoreCase(PRICE)) {
											currentItem.price = xpp.nextText();
										} else if (name.equalsIgnoreCase(HOURS)) {
											currentItem.hours = xpp.nextText();
										} else if (name.equalsIgnoreCase(STREET)) {
											currentItem.street = xpp.nextText();
										} else if (name.equalsIgnoreCase(CITY)) {
											currentItem.city = xpp.nextText();
										} else if (name.equalsIgnoreCase(COUNTRY)) {
											currentItem.country = xpp.nextText();
										} else if (name.equalsIgnoreCase(MORE)) {
											currentItem.more = xpp.nextText();
										} else if (name.equalsIgnoreCase(BOOKINGLINK)) {
											currentItem.bookingLink = xpp.nextText();
										}
									}
								}
							} else if (cLang == null) {
								if (currentobj instanceof BaseItem) {
									BaseItem current = (BaseItem)currentobj;
									// Inside an icon, the full variant is forced to jpg and the
									// map variant to png; the square variant keeps the extension
									// from its attribute.
									if (name.equalsIgnoreCase(ICON)) {
										isIcon = true;
									} else if (name.equalsIgnoreCase(STYLEID)) {
										current.style = xpp.nextText();
									} else if (isIcon) {
										String ext = xpp.getAttributeValue(null, AEXTENSION);
										if (name.equalsIgnoreCase(ICONFULL)) {
											current.iconFull = sizeAwareUrl(context, xpp.nextText(), SIZE_ICONFULL, IMG_JPG);
										}
										if (name.equalsIgnoreCase(ICONSQUARE)) {
											current.iconSquare = sizeAwareUrl(context, xpp.nextText(), SIZE_IMAGETHUMB, ext);
										}
										if (name.equalsIgnoreCase(ICONMAP)) {
											current.iconMap = sizeAwareUrl(context, xpp.nextText(), SIZE_ICONMAP, IMG_PNG);
										}
									} else if (currentobj instanceof Category) {
										Category currentCat = (Category)currentobj;
										if (name.equalsIgnoreCase(BANNER)) {
											currentCat.banner = sizeAwareUrl(context, xpp.nextText(), SIZE_BANNER, IMG_JPG);
										} else if (name.equalsIgnoreCase(ITINERARY)) {
											// While inside an itinerary, each later lang-less
											// start tag overwrites the itinerary text, so the last
											// one wins.
											isItinerary = true;
										} else if (isItinerary) {
											currentCat.itinerary = xpp.nextText();
										} else if (name.equalsIgnoreCase(AVAILABILITY)) {
											currentCat.availability = xpp.nextText();
										}
									} else if (currentobj instanceof Item) {
										Item currentItem = (Item)currentobj;
										if (name.equalsIgnoreCase(LATITUDE)) {
											// Float.parseFloat throws on non-numeric text, which
											// ends parsing through the outer catch.
											current.latitude = Float.parseFloat(xpp.nextText());
										} else if (name.equalsIgnoreCase(BANNER)) {
											currentItem.banner = sizeAwareUrl(context, xpp.nextText(), SIZE_BANNER, IMG_JPG);
										} else if (name.equalsIgnoreCase(LONGITUDE)) {
											current.longitude = Float.parseFloat(xpp.nextText());
										} else if (name.equalsIgnoreCase(ALTITUDE)) {
											current.altitude = Float.parseFloat(xpp.nextText());
										} else if (name.equalsIgnoreCase(EXTERNAL_ID)) {
											currentItem.externalId = Integer.parseInt(xpp.nextText());
										} else if (name.equalsIgnoreCase(RATING)) {
										 	// Rating falls back to 0 when the text is missing or
										 	// not numeric.
										 	current.rating = strToInt(xpp.nextText());
										} else if (name.equalsIgnoreCase(SDATE)) {
											current.startDate = BaseItem.parseDate(xpp.nextText());
										} else if (name.equalsIgnoreCase(EDATE)) {
											current.endDate = BaseItem.parseDate(xpp.nextText());
										} else if (name.equalsIgnoreCase(EXPIRATIONDATE)) {
											currentItem.expirationDate = BaseItem.parseDate(xpp.nextText());
										} else if (name.equalsIgnoreCase(EMAIL)) {
											currentItem.email = xpp.nextText();
										} else if (name.equalsIgnoreCase(PHONE)) {
											currentItem.telephone = xpp.nextText();
										} else if (name.equalsIgnoreCase(ZIPCODE)) {
											currentItem.zip = xpp.nextText();
										}
									}
								} else if (currentobj instanceof Media) {
									// The thumb attribute on the full tag takes priority; a square
									// tag only supplies the thumbnail when none is set yet.
									Media media = (Media)currentobj;
									if (name.equalsIgnoreCase(CAPTION)) {
										media.caption = xpp.nextText();
									} else if (name.equalsIgnoreCase(MEDIAFULL)) {
										media.extension = xpp.getAttributeValue(null, AEXTENSION);
										media.contentType = xpp.getAttributeValue(null, ACTYPE);
										if (media.thumb == null) {
											media.thumb = sizeAwareUrl(context, xpp.getAttributeValue(null, ATHUMB), SIZE_IMAGETHUMB, media.extension);
										}
										// Duration is 0 when the attribute is missing or not
										// numeric, because strToInt handles both cases.
										media.duration = strToInt(xpp.getAttributeValue(null, ADURATION));
										if (media.type.equals("image")) {
											media.url = sizeAwareUrl(context, xpp.nextText(), SIZE_IMAGEFULL, IMG_JPG);
										} else {
											media.url = xpp.nextText();
											// Audio URLs get the extension appended unless they
											// point to ggpht.com; for example ".../track" with
											// extension "mp3" becomes ".../track.mp3".
											if (media.type.equals("audio") && !media.url.contains("ggpht.com"))
												media.url = media.url + "." + media.extension;
										}
									} else if (name.equalsIgnoreCase(MEDIASQUARE)) {
										if (media.thumb == null) {
											String ext = xpp.getAttributeValue(null, AEXTENSION);
											media.thumb = sizeAwareUrl(context, xpp.nextText(), SIZE_IMAGETHUMB, ext);
										}
									}
								}
							}
						}

						break;

					case XmlPullParser.END_TAG:
						name = xpp.getName();
						// Before the language is found, the container's end tag is the failure
						// point; the exception leaves the loop through the first catch.
						if (!gotLanguage) {
							if (name.equalsIgnoreCase(LANGCONTAINER)) {
								throw new UnsupportedLanguageException("Unsupported language: " + lang);
							}
						}
						else if (name.equalsIgnoreCase(ICON)) {
							isIcon = false;
						} else if (name.equalsIgnoreCase(ITINERARY)) {
							isItinerary = false;
						} else if (name.equalsIgnoreCase(CATEGORY) ||
									name.equalsIgnoreCase(OBJECT) ||
									(currentmedia != null && name.equalsIgnoreCase(MEDIA))) {
							// All child tags have closed, so the object is complete. Nested
							// objects close first, so children are inserted before their parents.
							Object finalObj = stack.removeLast();
							commit(finalObj, db);
							
							if (downloadAssets) {
								download(downloaded, finalObj, executor, context, db);
							}
							
						} else if (name.equalsIgnoreCase(STYLE)) {
							// Styles are popped but not inserted; only their image is fetched.
							Media styleMedia = (Media) stack.removeLast();
							if (downloadAssets && styleMedia.url != null) {
								download(downloaded, styleMedia, executor, context, db);
							}
						}
						// Runs whether or not the language was found, so the media window always
						// ends with its list.
						if (name.equalsIgnoreCase(IMAGES) || name.equalsIgnoreCase(AUDIOS) || name.equalsIgnoreCase(VIDEOS)){
							currentmedia = null;
						}
						
						break;
					}
		
					// Tags read with nextText already stand on their own END_TAG, so next() moves
					// past it and the end-tag case never sees those elements.
					eventType = xpp.next();
				}
			
			Log.d(TAG, "Parsing complete.");
			} catch (UnsupportedLanguageException e) {
				// Nothing was queued before the language list closed
				executor.shutdown();
				throw e;
			} catch (Exception e) {
				// Rows inserted before the failure stay in the database, and generate still goes
				// on to wait for queued downloads.
				Log.e(TAG, "Error parsing xml: " + android.util.Log.getStackTraceString(e));
			} finally {
				try {
					if (xmlStream != null)
						xmlStream.close();
				} catch (IOException e) {
					Log.e(TAG, "Error closing xml: " + e.getMessage());
				}
			}
		
		// Stops new submissions; tasks already queued still run.
		executor.shutdown();
		BlockingQueue<Runnable> queue = executor.getQueue();
								
		// Defines the percentage of db generation completed by the assets download
		int totalItemsLeft = queue.size();
		double percentageCompleted = 98;
		double p = 0;
		if (totalItemsLeft != 0) {
			// Maps the remaining queue onto 75–98 percent. For example, with 10 queued tasks p is
			// -2.3, and when 4 are left the progress is 98 - 9.2 = 88.8, reported as 88.
			p = -23.0 / totalItemsLeft;
		}
		while (!executor.isTerminated()) {
			try {
				// Each step is timeoutMinutes*2 seconds. With a 1-minute timeout there are 29
				// two-second waits, at most 58 seconds in total. With 0, the loop body never runs.
				int updatepercent = (timeoutMinutes*60/30);
				for (int t=updatepercent;t<timeoutMinutes*60;t+=updatepercent) {
					executor.awaitTermination(timeoutMinutes * 60/30, TimeUnit.SECONDS);
					if (splashScreenContext != null) {
						SplashScreen.update(100, (int) (queue.size() * p + percentageCompleted));
					}
					
				}
			} catch (InterruptedException e) {
				M2ALog.e(TAG, android.util.Log.getStackTraceString(e));
				// An interrupt restarts the whole wait sequence instead of returning.
				continue;
			}
			// Waits for a single timeout period only
			break;
		}
	
		// Explicitly clean up
		System.gc();
		
		// Reports the elapsed time in milliseconds, including the download wait.
		TrackAnalytics.timingDbGen(System.currentTimeMillis() - startTime, context);
	}

	/**
	 * Returns 0 for null or non-numeric input, because Integer.parseInt throws
	 * NumberFormatException on both; "5" gives 5 and "abc" gives 0.
	 */
	private static int strToInt(String src) {
		int dst = 0;
		try {
			dst = Integer.parseInt(src);
		} catch (NumberFormatException e) {
		}

		return dst;
	}
	
	/**
	 * Collects an object's asset URLs in a map, which drops duplicates within the object, then
	 * queues each non-null one not yet in downloaded. Itinerary URIs are never added to
	 * downloaded, so each category's KML is queued with that category's own key.
	 */
	private static void download(Set<Object> downloaded, Object obj, ExecutorService executor, Context context, SQLiteDatabase db) {
		Map<Object,Integer> itemsToDownload = new HashMap<Object, Integer>();
		if (obj instanceof BaseItem) {
			itemsToDownload.put(((BaseItem) obj).iconFull, TYPE_IMAGE);
            itemsToDownload.put(((BaseItem) obj).iconSquare, TYPE_IMAGE);
			itemsToDownload.put(((BaseItem) obj).iconMap, TYPE_IMAGE);
			if (obj instanceof Category) {
				itemsToDownload.put(((Category) obj).itinerary, TYPE_KML);
				if (BaseItem.isRss(((Category)obj).type)) {
					// For RSS the map key is the Category itself rather than a URL, since the
					// refresh needs the whole category.
					itemsToDownload.put(obj, TYPE_RSS);
				}
			}
		} else if (obj instanceof Media) {
			Media m = (Media) obj;
			if(m.type.equals("image")){
				itemsToDownload.put(m.url, TYPE_IMAGE);	
			}else if(m.type.equals("audio")){
				itemsToDownload.put(m.url, TYPE_AUDIO);
			}
			// The thumbnail is fetched as an image for every media type, including audio and
			// video.
			itemsToDownload.put(m.thumb, TYPE_IMAGE);
		}
		
		for (Iterator<Object> iterator = itemsToDownload.keySet().iterator(); iterator.hasNext();) {
			Object cache = iterator.next();
			if (cache != null && !downloaded.contains(cache)) {
				switch (itemsToDownload.get(cache)) {
				case TYPE_IMAGE:
					String urlImage = (String) cache;
					executor.execute(getDownloadRunnable(urlImage,"image", context));
					downloaded.add(urlImage);
					break;
				case TYPE_AUDIO://If its audio we get the audio not the image
					String urlAudio = (String) cache;
					executor.execute(getDownloadRunnable(urlAudio,"audio", context));
					downloaded.add(urlAudio);
					break;
				case TYPE_KML:
					String uriKML = (String) cache;
					executor.execute(getItineraryParserRunnable(uriKML, ((Category) obj).key, context, db));
					break;
				case TYPE_RSS:
					executor.execute(getRssDownloadRunnable((Category)cache, db));
					downloaded.add(cache);
					break;
				}
			}
		}
	}
	
	
	/**
	 * Caches the media, checks whether it was stored, and retries once if it was not.
	 */
	private static Runnable getDownloadRunnable(final String uri, @NonNull final String type, final Context context) {
		return new Runnable() {
			@Override
			public void run() {
				AssetHelper assetHelper = AssetHelper.getInstance(context);
				assetHelper.cacheMedia(uri,type);
				if (!assetHelper.cacheExists(uri,type)) {
					Log.d(TAG, "Retrying caching: "+uri);
					assetHelper.cacheMedia(uri,type);
				}
			}
		};
	}
	
	/**
	 * Runs the RSS refresh for one category on a pool thread, passing the same database handle.
	 */
	private static Runnable getRssDownloadRunnable(final Category category, final SQLiteDatabase db) {
		return new Runnable() {
			@Override
			public void run() {
				RSSAdapter.refreshIfNeeded(category, db);
			}
		};
	}

	/**
	 * Parses the itinerary KML on a pool thread and stores its data under the category's key.
	 */
	private static Runnable getItineraryParserRunnable(final String uri, final String catKey, final Context context, final SQLiteDatabase db) {
		return new Runnable() {
			@Override
			public void run() {
				ItineraryParser.parseFromKML(context, uri, catKey, db);
			}
		};
	}

	/**
	 * Inserts the finished object into the database; objects that are neither BaseItem nor Media
	 * are ignored.
	 */
	private static void commit(Object obj, SQLiteDatabase db) {
		if (obj instanceof BaseItem) {
			((BaseItem)obj).insert(db);
		} else if (obj instanceof Media) {
			((Media)obj).insert(db);
		}
	}

	/**
	 * Folds the list type and item type attributes into a single stored type. For example: no list
	 * type with item type "2" gives 9; list type "2" with item type "0" gives 4; item type "1"
	 * gives 1 for any numeric list type. An unparsable item type counts as 0.
	 */
	private static int compactType(String listtype, String itemtype) {
		int itype = 0;
		try {
			itype = Integer.parseInt(itemtype);
		} catch (Exception e) {
			Log.e(TAG, android.util.Log.getStackTraceString(e));
		}
		if (listtype == null) {
			if (itype == 0) {
				return 7;
			} else if (itype == 1) {
				return 8;
			} else if (itype == 2) {
				return 9;
			} else if (itype == 3) {
				return 6;
			}
		} else {
			int ltype = -1;
			try {
                ltype = Integer.parseInt(listtype);
			} catch (Exception e) {
				Log.e(TAG, android.util.Log.getStackTraceString(e));
			}
			
			// A list type that is present but not numeric gives 0 without the "unsupported" log
			// below.
			if (ltype == -1) return 0;
			
			if (itype == 1) {
				return 1;
			} else if (ltype == 0) {
				return 2;
			} else if (ltype == 1) {
				return 3;
			} else if (ltype == 2) {
				return 4;
			} else if (ltype == 3) {
				return 5;
			}
		}
		// Reached for combinations with no mapping, such as no list type with item type "5", or
		// list type "7" with item type "0".
		Log.e(TAG,"Unsupported type for: "+listtype+", "+itemtype);
		return 0;
	}

	/**
	 * Rewrites density-aware image URLs to request a given pixel size; null, trimmed-only and
	 * non-image URLs are returned otherwise unchanged. For example, ".../abc=s200.jpg" with size
	 * 150 and type "png" becomes ".../abc=s150.png".
	 */
	public static String sizeAwareUrl(Context context, String url, int size, String type) {
		if (url != null) url = url.trim();
		if (url != null && type != null && isImage(type)) {
			if (AssetHelper.getInstance(context).isUrlDensityAware(url)) {
				// Strips any trailing size suffix such as "=s200" or "=s200.jpg" before appending
				// the new one. The extension is added only for hosts other than ggpht.com.
				url = url.replaceAll("=s[0-9]+(\\.\\w+)?$", "") + "=s" + size;
				if (!url.contains("ggpht.com")) {
					url += "." + type;	
				}
			} else {
				Log.d(TAG, "Url not density aware: "+url);
			}
		}
		return url;
	}

	/**
	 * Uses the current full image size, which is 640, or 320 once generate has run without Wi-Fi.
	 */
	public static String fullImageSizeAwareUrl(Context context, String url) {
		return sizeAwareUrl(context, url, SIZE_IMAGEFULL, IMG_JPG);
	}

	/**
	 * Case-insensitive, so "JPG" and "Png" also count as images.
	 */
	private static boolean isImage(String type) {
		return IMG_JPEG.equalsIgnoreCase(type) || IMG_JPG.equalsIgnoreCase(type) || IMG_PNG.equalsIgnoreCase(type);
	}

}
