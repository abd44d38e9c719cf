/*
 * Converts JSON from streams, strings or parsed trees into Jackson trees, typed objects and typed
 * lists through one shared ObjectMapper, and splits a highlights document into per-category show
 * lists. The public parseJson, parseJsonObject and parseJsonArray overloads only forward to
 * private dispatchers, which branch on the runtime type of the source. Parse errors are printed
 * and swallowed, so callers get null, a default object or an empty list instead of an exception.
 * Two nested deserializers turn date strings into Date values and fall back to the epoch.
 */
package de.melvono.cyreno.core.backend;

import de.melvono.cyreno.core.data.CFShow;
import de.melvono.cyreno.core.enums.CategoryType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;
import org.codehaus.jackson.type.JavaType;
import org.codehaus.jackson.type.TypeReference;

public class JSONUtils {
	private static final String TAG = JSONUtils.class.getSimpleName();
	/**
	 * Used by every dispatcher here and handed out by getMapper, so configuration changes made
	 * through getMapper affect all parsing in this class.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	public static ObjectMapper getMapper(){
	
		return mapper;
		
	}

	public static JsonNode parseJson(InputStream is) {
		return parseAllJson(is);
	}

	public static JsonNode parseJson(String jsonStr) {
		return parseAllJson(jsonStr);
	}

	public static <T> T parseJsonObject(InputStream is, Class<T> t) {
		return parseAllJson(is, t);
	}

	public static <T> T parseJsonObject(String jsonStr, Class<T> t) {
		return parseAllJson(jsonStr, t);
	}

	public static <T> T parseJsonObject(JsonNode json, Class<T> t) {
		return parseAllJson(json, t);
	}

	public static <T> List<T> parseJsonArray(InputStream is, Class<T> t) {
		return parseAllJsonArray(is, t);
	}

	public static <T> List<T> parseJsonArray(String jsonStr, Class<T> t) {
		return parseAllJsonArray(jsonStr, t);
	}

	public static <T> List<T> parseJsonArray(JsonNode json, Class<T> t) {
		return parseAllJsonArray(json, t);
	}

	/**
	 * Returns null when the source is neither an InputStream nor a String, or when reading fails.
	 * JsonNode sources are not handled here.
	 */
	private static JsonNode parseAllJson(Object src) {

		JsonNode rootNode = null;

		if (src instanceof InputStream) {
			try {
				rootNode = (JsonNode) mapper.readTree((InputStream) src);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else if (src instanceof String) {
			try {
				rootNode = (JsonNode) mapper.readTree((String) src);
			} catch (JsonProcessingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rootNode;

	}

	

	/**
	 * Builds an ArrayList type with element class t so Jackson binds each array element to t. On
	 * any read failure, or for an unsupported source type, the empty list created up front is
	 * returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T> List<T> parseAllJsonArray(Object src, Class<T> t) {

		TypeFactory tf = TypeFactory.defaultInstance();

		List<T> resultTs = new ArrayList<T>();

		try {

			if (src instanceof InputStream) {
				resultTs = (List<T>) mapper.readValue(((InputStream) src),
						(JavaType) tf.constructCollectionType(ArrayList.class,
								t));

			} else if (src instanceof JsonNode) {

				resultTs = (List<T>) mapper.readValue(((JsonNode) src),
						(JavaType) tf.constructCollectionType(ArrayList.class,
								t));

			} else if (src instanceof String) {

				resultTs = (List<T>) mapper.readValue(((String) src),
						(JavaType) tf.constructCollectionType(ArrayList.class,
								t));

			}

		} catch (JsonParseException e) {
			
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		}

		return resultTs;

	}

	@SuppressWarnings("unchecked")
	private static <T> T parseAllJson(Object src, Class<T> t) {

		TypeReference<T> tRef = new TypeReference<T>() {
		};
		TypeFactory tf = TypeFactory.defaultInstance();

		T resultT = null;
		// The no-arg instance is the fallback result. If the read throws or no branch matches,
		// this default object is what gets returned. If t cannot be instantiated, the start value
		// stays null.
		try {
			resultT = t.newInstance();
		} catch (InstantiationException e1) {
			
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			
			e1.printStackTrace();
		}
		

		try {

			if (src instanceof InputStream) {

				resultT = (T) mapper.readValue((InputStream) src,
						(JavaType) tf.constructType(tRef));

			} else if (src instanceof JsonNode) {

				resultT = (T) mapper.readValue((JsonNode) src,
						(JavaType) tf.constructType(tRef));

			} else if (src instanceof String) {

				resultT = (T) mapper.readValue((String) src,
						(JavaType) tf.constructType(tRef));

			}
			
			// Runs the read result through the mapper into class t. When no branch matched, this
			// also runs on the pre-created default. It is skipped if the read above threw.
			resultT = mapper.convertValue( resultT, t );

		} catch (JsonParseException e) {

			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return resultT;

	}
	
	public static class CFDateTimeDeserializer extends JsonDeserializer<java.util.Date> {

		
		
		@Override
		public Date deserialize(JsonParser jp, DeserializationContext dc)
				throws IOException, JsonProcessingException {
			// A fresh mapper only reads the current token as a String. That text is parsed with
			// DateHelper's app format, and any failure, including unparseable or missing text,
			// yields new Date(0), the epoch, instead of an error.
			ObjectMapper mapper = new ObjectMapper();
			String timeString = mapper.readValue(jp, String.class);
			Date date ;
			try {			
				date = DateHelper.getCyrenoDateFormat().parse(timeString);
			} catch (Exception e) {
				date = new Date(0);
				
			}
			return date;
		}
		

	}
	
	public static class CFTwitterDateTimeDeserializer extends JsonDeserializer<java.util.Date> {

		
		
		@Override
		public Date deserialize(JsonParser jp, DeserializationContext dc)
				throws IOException, JsonProcessingException {
			// Same flow as the deserializer above, but parses with DateHelper's Twitter format and
			// falls back to the epoch.
			ObjectMapper mapper = new ObjectMapper();
			
			String timeString = mapper.readValue(jp, String.class);
			Date date ;
			try {			
				date = DateHelper.getTwitterDateFormat().parse(timeString);
			} catch (Exception e) {
				date = new Date(0);
				
			}
			return date;
		}
		

	}

	
	

	@Deprecated
	public static HashMap<CategoryType, List<CFShow>> deserealizeHighlightShows(
			InputStream jsonIn){
		
		
		// The map always holds all five category keys. When the root cannot be parsed, HERO and
		// every other list stay empty.
		HashMap<CategoryType, List<CFShow>> hlShows = new HashMap<CategoryType, List<CFShow>>();

		List<CFShow> topics = new ArrayList<CFShow>();
		List<CFShow> featured = new ArrayList<CFShow>();
		List<CFShow> nows = new ArrayList<CFShow>();
		List<CFShow> disscussed = new ArrayList<CFShow>();
		List<CFShow> hero = new ArrayList<CFShow>();
		
			JsonNode rootNode = JSONUtils.parseJson(jsonIn);
			
			if ( rootNode != null ){
				// HERO holds exactly one element: whatever parseJsonObject returns for the hero
				// node. That can be a default-constructed CFShow, or null if CFShow cannot be
				// instantiated.
				hero.add(extractHeroShow(rootNode));
				topics = extractTopicsShows(rootNode);
				featured = extractFeaturedShows(rootNode);
				nows = extractNowShows(rootNode);
				disscussed = extractDiscussedShows(rootNode);
			}
			 
			
			hlShows.put(CategoryType.HERO, hero);
			hlShows.put(CategoryType.TOP10, topics);
			hlShows.put(CategoryType.FEATURED, featured);
			hlShows.put(CategoryType.NOW, nows);
			hlShows.put(CategoryType.DISSCUSSED, disscussed);

			return hlShows;
		
	}

	
	@Deprecated
	private static List<CFShow> extractDiscussedShows(JsonNode node) {
		// path returns a missing node rather than null when the key is absent, so parseJsonArray
		// always receives a node. A binding failure gives an empty list.
		JsonNode discussedNode = node.path("discussed");
		List<CFShow> discShows = new ArrayList<CFShow>();
		
			discShows = parseJsonArray(discussedNode, CFShow.class);
			

		return discShows;
	}

	@Deprecated
	private static List<CFShow> extractTopicsShows(JsonNode node) {

		// Reads the topics array, which deserealizeHighlightShows files under TOP10.
		JsonNode discussedNode = node.path("topics");
		List<CFShow> discShows = new ArrayList<CFShow>();
			discShows = parseJsonArray(discussedNode, CFShow.class);

		return discShows;
	}
	
	@Deprecated
	private static List<CFShow> extractFeaturedShows(JsonNode node) {
		JsonNode discussedNode = node.path("featured");
		List<CFShow> discShows = new ArrayList<CFShow>();
			discShows = parseJsonArray(discussedNode, CFShow.class);

		return discShows;
	}
	
	@Deprecated
	private static List<CFShow> extractNowShows(JsonNode node) {
		JsonNode discussedNode = node.path("now");
		List<CFShow> discShows = new ArrayList<CFShow>();
			discShows = parseJsonArray(discussedNode, CFShow.class);

		return discShows;
	}
	
	@Deprecated
	private static CFShow extractHeroShow(JsonNode node) {
		// The new CFShow is discarded and replaced by parseJsonObject's result. When binding
		// fails, that result falls back to a default-constructed CFShow.
		JsonNode discussedNode = node.path("hero");
		CFShow heroSh = new CFShow();
			heroSh = parseJsonObject(discussedNode, CFShow.class);

		return heroSh;
	}


}
