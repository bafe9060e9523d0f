/*
 * Loads the list of country settings from the raw JSON resource once and hands it out through a
 * single, lazily created instance. The first getInstance call builds the reader, whose constructor
 * parses the file with Gson and sorts the entries. Every later call returns that same instance and
 * the same list.
 */
package com.eltanix.adrtool2021.commons;

import com.eltanix.adrtool2021.R;
import com.eltanix.adrtool2021.Startup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class CountryResourceReader {
	
	private static CountryResourceReader instance = null;

	private List<CountryResources> resources = null;
	
	public static CountryResourceReader getInstance() {
		if(instance == null) {
			instance = new CountryResourceReader();
		}
		return instance;
	}
	
	public List<CountryResources> getResources() {		
		return resources;
	}
	
	private void fetchResources() {
		// The first getInstance call needs Startup.getContext() to return a context, because the
		// resource is opened here.
		InputStream is = Startup.getContext().getResources().openRawResource(R.raw.resources);
		Gson gson = new GsonBuilder()
				.serializeNulls()
				.setPrettyPrinting()
				.registerTypeAdapter(CountryResources.class, new CountryResources.CountryResourcesDeserializer())
				.create();
		Type resourceListType = new TypeToken<List<CountryResources>>() {}.getType();		
		// The TypeToken keeps the generic list type. Each element goes through
		// CountryResourcesDeserializer.
		try (InputStreamReader reader = new InputStreamReader(is)) {
			resources = gson.fromJson(reader, resourceListType);
		} catch (IOException e) {
			// Only closing the resource throws this, and the list read is kept.
		}
		

		// CountryResources.compareTo orders the list by each entry's ISO code, whatever the order
		// in the JSON file.
		Collections.sort(resources);
	}
		
	private CountryResourceReader() {
		fetchResources();
	}
	
}
