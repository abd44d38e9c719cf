/*
 * Gathers the people credited on a show: an actor list, plus further groups of people keyed by
 * person type. The Jackson deserializer fills both from a JSON object whose keys name the groups.
 * Parceling writes actors, then a group count, then a type name and a list for each group; the
 * Parcel constructor reads the same sequence back.
 */
package de.melvono.cyreno.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import de.melvono.cyreno.core.backend.JSONUtils;
import de.melvono.cyreno.core.enums.CFShowPersonTypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.ObjectMapper;

public class CFPersons implements Parcelable {
	private static String TAG = CFPersons.class.getSimpleName();
	private List<CFShowPersonActor> actors = new ArrayList<CFShowPersonActor>();
	/**
	 * Insertion-ordered, so groups keep the order in which the JSON keys first appeared, and they
	 * keep it across parceling as well.
	 */
	private LinkedHashMap<CFShowPersonTypes,  ArrayList<CFShowPerson>> others = new LinkedHashMap<CFShowPersonTypes,ArrayList<CFShowPerson>>();


	public List<CFShowPersonActor> getActors() {
		return actors;
	}

	public void setActors(List<CFShowPersonActor> actors) {
		this.actors = actors;
	}

	public LinkedHashMap<CFShowPersonTypes, ArrayList<CFShowPerson>> getOthers() {
		return others;
	}

	public void setOthers(LinkedHashMap<CFShowPersonTypes, ArrayList<CFShowPerson>> others) {
		this.others = others;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The group count written here tells the Parcel constructor how many name-and-list pairs to
	 * read.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeTypedList(actors);
		int groupCount = others.size();
		dest.writeInt(groupCount);
		if (groupCount > 0) {

			for (Map.Entry<CFShowPersonTypes, ArrayList<CFShowPerson>> entry : others.entrySet()) {
				// A null key is written as an empty string; on reading, valueOf fails on it and
				// the group comes back as Unknown.
				dest.writeString(entry.getKey() == null ? "" : entry.getKey().name());
				dest.writeTypedList(entry.getValue());
			}
		}
	}

	public CFPersons() {};

	public CFPersons(Parcel in) {
		// Runs the no-arg constructor first, so the field initialisers create the empty
		// collections that readTypedList and put then fill.
		this();

		in.readTypedList(actors, CFShowPersonActor.CREATOR);

		int groupCount = in.readInt();
		if (groupCount > 0) {
			for (int idx = 0; idx < groupCount; idx++) {
				CFShowPersonTypes type;
				try {
					String valFromParcel = in.readString();
					// Any name that matches no constant, including the empty string, falls to
					// Unknown; if two groups both end up Unknown, the later put replaces the
					// earlier list.
					type = CFShowPersonTypes.valueOf(valFromParcel);
				}catch (Exception e){
					type = CFShowPersonTypes.Unknown;
				}
				ArrayList<CFShowPerson> groupList = new ArrayList<CFShowPerson>();
				in.readTypedList(groupList, CFShowPerson.CREATOR);
				others.put(type, groupList);
			}
		}
	}

	public static final Parcelable.Creator<CFPersons> CREATOR = new Parcelable.Creator<CFPersons>() {
		public CFPersons createFromParcel(Parcel in) {
			return new CFPersons(in);
		}
		public CFPersons[] newArray(int size) {
			return new CFPersons[size];
		}
	};

	/**
	 * Reads the whole JSON object as a tree. The "actor" key holds an array of objects with an
	 * optional role and name, and each other key holds an array of plain names for one person
	 * type.
	 */
	public static class CFPersonsDeserializer extends JsonDeserializer<CFPersons> {
		private static String TAG = CFPersonsDeserializer.class.getSimpleName();

		@Override
		public CFPersons deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
			ObjectMapper mapper = JSONUtils.getMapper();
			CFPersons persons = new CFPersons();


			JsonNode rootNode = mapper.readTree(jp);
			Iterator<Map.Entry<String, JsonNode>> map = rootNode.getFields();
			while (map.hasNext()) {
				Map.Entry<String, JsonNode> entry = map.next();
				if (entry.getKey().equals("actor")) {
					for (JsonNode actorNode : entry.getValue()) {
						CFShowPersonActor aActor = new CFShowPersonActor();
						// A missing role or name field just leaves that setter uncalled on the new
						// actor.
						if (actorNode.get("role") != null) {
							aActor.setRole(actorNode.get("role").asText());
						}
						if (actorNode.get("name") != null) {
							aActor.setName(actorNode.get("name").asText());
						}
						persons.getActors().add(aActor);
					}
				} else {

					// Keys that are not listed all map to Unknown, so several unknown keys merge
					// into one Unknown group through the containsKey branch below.
					CFShowPersonTypes personType = findPersonType(entry.getKey());
					Iterator<JsonNode> personIt = entry.getValue().getElements();
					while (personIt.hasNext()) {
						JsonNode personNode = personIt.next();
						CFShowPerson aPerson = new CFShowPerson();
						aPerson.setPerson_type(personType);
						if (personNode != null) {
							// Names are trimmed of surrounding whitespace.
							aPerson.setName(personNode.asText().trim());
						}
						// Adds the person to an existing group or creates the group; a type's
						// first appearance fixes its place in the map.
						if (persons.getOthers().containsKey(personType)) {
							persons.getOthers().get(personType).add(aPerson);
						} else {
							ArrayList<CFShowPerson> groupList = new ArrayList<CFShowPerson>();
							groupList.add(aPerson);
							persons.getOthers().put(personType, groupList);
						}

					}
				}
			}

			return persons;
		}

		/**
		 * Maps a hyphenated JSON key to its enum constant by exact, case-sensitive comparison:
		 * "voice-actor" gives ActorVoice, while "Voice-Actor" or any key not listed gives Unknown.
		 */
		private CFShowPersonTypes findPersonType(String key) {
			return key.equals("actor") ? CFShowPersonTypes.Actor:
					key.equals("voice-actor") ? CFShowPersonTypes.ActorVoice:
						key.equals("anchor") ? CFShowPersonTypes.Anchor:
							key.equals("animator") ? CFShowPersonTypes.Animator:
								key.equals("assistent") ? CFShowPersonTypes.Assistent:
									key.equals("camera") ? CFShowPersonTypes.Camera:
										key.equals("assistant-cameraman") ? CFShowPersonTypes.CameraAssistant:
											key.equals("casting") ? CFShowPersonTypes.Casting:
												key.equals("choreography") ? CFShowPersonTypes.Choreography:
													key.equals("commentary") ? CFShowPersonTypes.Commentary:
														key.equals("conductor") ? CFShowPersonTypes.Conductor:
															key.equals("constructions") ? CFShowPersonTypes.Constructions:
																key.equals("costumes") ? CFShowPersonTypes.Costumes:
																	key.equals("cut") ? CFShowPersonTypes.Cut:
																		key.equals("direction") ? CFShowPersonTypes.Direction:
																			key.equals("assistant-director") ? CFShowPersonTypes.DirectionAssistant:
																				key.equals("distribution") ? CFShowPersonTypes.Distribution:
																					key.equals("effects") ? CFShowPersonTypes.Effects:
																						key.equals("equipment") ? CFShowPersonTypes.Equipment:
																							key.equals("function") ? CFShowPersonTypes.Function:
																								key.equals("guest") ? CFShowPersonTypes.Guest:
																									key.equals("interpreter") ? CFShowPersonTypes.Interpreter:
																										key.equals("make-up") ? CFShowPersonTypes.MakeUp:
																											key.equals("music") ? CFShowPersonTypes.Music:
																												key.equals("narrator") ? CFShowPersonTypes.Narrator:
																													key.equals("presentation") ? CFShowPersonTypes.Presentation:
																														key.equals("producer") ? CFShowPersonTypes.Producer:
																															key.equals("production") ? CFShowPersonTypes.Production:
																																key.equals("reporter") ? CFShowPersonTypes.Reporter:
																																	key.equals("stunt-scenes") ? CFShowPersonTypes.ScenesStunt:
																																		key.equals("script") ? CFShowPersonTypes.Script:
																																			key.equals("songs") ? CFShowPersonTypes.Songs:
																																				key.equals("sound") ? CFShowPersonTypes.Sound:
																																					key.equals("switcher") ? CFShowPersonTypes.Switcher:
																																						key.equals("synchronisation") ? CFShowPersonTypes.Synchronisation:
																																							key.equals("synchronous-translation") ? CFShowPersonTypes.TranslationSynchronous:
																																								CFShowPersonTypes.Unknown;

		}

	}
}
