/*
 * Holds one country's settings read from the JSON resource: language, display name, flag name,
 * on/off switches for PSN, tunnels, tank cleaning stations and tickets, an optional instructions
 * URL and package names. The nested deserializer fills a fresh instance from one JSON object. Gson
 * calls it for each list element during CountryResourceReader's parse. Entries compare by the ISO
 * code of their language.
 */
package com.eltanix.adrtool2021.commons;

import android.graphics.drawable.Drawable;

import com.eltanix.adrtool2021.enums.LanguageEnum;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One country's settings, read from the JSON resource. Only CountryResourcesDeserializer creates
 * instances.
 */
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class CountryResources implements Serializable, Comparable<CountryResources>{
	
	private static final Logger log = LoggerFactory.getLogger(CountryResources.class);
	
	public static class CountryResourcesDeserializer implements JsonDeserializer<CountryResources> {

		@Override
		public CountryResources deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

			CountryResources resources = new CountryResources();

			// The locale, name, flag, nameAndDescription, showPsn, tunnels and
			// tankCleaningStations keys are required: a missing key makes get return null, and the
			// following getAs call on it fails.
			resources.setLanguage(LanguageEnum.fromLocaleString(json.getAsJsonObject().get("locale").getAsString()));
			resources.setName(json.getAsJsonObject().get("name").getAsString());
			resources.setFlagResourceId(json.getAsJsonObject().get("flag").getAsString());
			
			resources.setNameAndDescriptionLabel(json.getAsJsonObject().get("nameAndDescription").getAsString());
			
			resources.setPsn(json.getAsJsonObject().get("showPsn").getAsBoolean());
			resources.setTunnels(json.getAsJsonObject().get("tunnels").getAsBoolean());
			resources.setTankCleaningStations(json.getAsJsonObject().get("tankCleaningStations").getAsBoolean());
			// Tickets is optional, and an absent key means false.
			resources.setTickets(json.getAsJsonObject().get("tickets") != null && json.getAsJsonObject().get("tickets").getAsBoolean());
			
			try {
				String url = json.getAsJsonObject().get("instructionsUrl").getAsString();
				// An empty string leaves instructionsUrl null. A malformed URL is logged and also
				// leaves it null, so the entry is still returned.
				if(url!= null && !url.isEmpty()) {
					resources.setInstructionsUrl(new URL(url));
				}
			} catch (MalformedURLException e) {
				log.error("Bad instructions url", e);
			}
			JsonArray packagesJson = json.getAsJsonObject().getAsJsonArray("packages");
			
			// Package entries are keyed "name1", "name2", ... in array order
			int index = 0;
			// For [{"name1":"A"},{"name2":"B"}] this adds A, then B. An element whose key number
			// does not match its position has no such key, and the call fails.
			while(index < packagesJson.size()) {
				resources.getPackages().add(packagesJson.get(index).getAsJsonObject().get("name"+(index+1)).getAsString());
				index++;
			}
			
			
			return resources;
		}

	}
	
	
	@Getter
	private LanguageEnum language;
	@Getter
	private String name;
	@Getter
	private String flagResourceId;
	@Getter
	private Boolean psn;
	@Getter
	private Boolean tunnels;
	@Getter
	private Boolean tankCleaningStations;
	@Getter
	private Boolean tickets;
	
	/**
	 * This field has no plain getter; the package-private getter below appends the ISO code, so
	 * label X with ISO Y reads "X [ Y ]".
	 */
	private String nameAndDescriptionLabel;

	@Getter
	@Setter
	private URL instructionsUrl;
	@Getter
	@Setter
	private List<String> packages = new ArrayList<>();

	@Override
	public String toString() {
		// getLocale falls back to an empty string when language is null, while this method,
		// getIso, the label getter and compareTo all expect language to be set.
		return String.format("CountryResources [iso=%s, name=%s]", language.getISO(), name);
	}

	public String getIso() {
		return language.getISO();
	}
	public String getLocale() {
		return language != null ? language.getLocale(): "";
	}
	
	String getNameAndDescriptionLabel() {
		return String.format("%s [ %s ]", nameAndDescriptionLabel, language.getISO());
	}

	public Drawable getFlag() {
		// flagResourceId holds a resource name, which Preferences resolves to a drawable.
		return Preferences.getInstance().getDrawable(flagResourceId);
	}
	
	@Override
	public int compareTo(CountryResources o) {
		return getIso().compareTo(o.getIso());
	}
}
