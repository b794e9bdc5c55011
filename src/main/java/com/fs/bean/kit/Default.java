/*
 * Holds one shared, static map of named defaults: form CSS class strings, standard key and audit
 * column names, and a database prefix. The built-in values are placed in the map first, and then
 * default.properties is loaded over them at class load and again on each reload. Loading adds or
 * overwrites keys but never removes them, so keys absent from the file keep their built-in values.
 * Callers read the map through the two getDefault methods.
 */
package com.fs.bean.kit;

import com.fs.bean.util.GlobalConfig;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Default
{
	static Map<String, String> defaultMap = new HashMap<String, String>();

	static
	{
		defaultMap.put( "label-class", "control-label" );

		defaultMap.put( "horizon-class", "entry-horizontal" );

		defaultMap.put( "partition-class", "partition-table" );

		defaultMap.put( "partition-head-class", "partition-head-column" );

		defaultMap.put( "partition-title-class", "partition-label-column" );

		defaultMap.put( "subpart-class", "col-md-12 col-height" );

		defaultMap.put( "layerrow-class", "row row-height" );

		defaultMap.put( "labelcolumn-class", "label-column" );

		defaultMap.put( "inputtable-class", "input-table" );

		defaultMap.put( "tablecolumn-class", "input-table input-table-class" );

		defaultMap.put( "section-class", "col-md-12 col-height" );

		defaultMap.put( "input-class", "form-control input-md" );

		defaultMap.put( "inputtable-layer", "input-table-layer" );

		defaultMap.put( "inputtable-selected", "input-selected-layer" );

		defaultMap.put( "labelinputcolumn-class", "input-label-column" );

		defaultMap.put( "rowfilter-class", "row filter-layer" );

		defaultMap.put( "colfilter-class", "col-md-3 col-height search-group" );

		defaultMap.put( "selected-colfilter-class", "col-md-2 col-height search-group" );

		defaultMap.put( "display-rowfilter-class", "row row-height display-layer" );

		defaultMap.put( "display-colfilter-class", "col-md-3 col-height display-group" );

		defaultMap.put( "display-selected-colfilter-class", "col-md-2 col-height display-group" );

		defaultMap.put( "colkey-class", "col-md-4 col-height" );

		defaultMap.put( "uuid", "fk_uuid" );

		defaultMap.put( "keyid", "fk_keyid" );

		defaultMap.put( "keydate", "fk_keydate" );

		defaultMap.put( "keytime", "fk_keytime" );

		defaultMap.put( "editdate", "fk_editdate" );

		defaultMap.put( "edittime", "fk_edittime" );

		defaultMap.put( "edituser", "fk_edituser" );

		defaultMap.put( "completedate", "fk_completedate" );

		defaultMap.put( "completetime", "fk_completetime" );

		defaultMap.put( "completed", "completed" );

		defaultMap.put( "required", "required" );

		defaultMap.put( "db.prefix", "s" );

		// Runs after the built-ins are stored, so file values replace them.
		reload();
	}

	private Default()
	{}

	public static String getDefault( String key )
	{
		return defaultMap.get( key );
	}

	/**
	 * A non-blank def from the caller wins. A null or blank def falls back to the map. For
	 * example, ("input-class", " ") returns "form-control input-md".
	 */
	public static String getDefault( String key, String def )
	{
		if( def != null && def.trim().length() > 0 )
			return def;

		return defaultMap.get( key );
	}

	public static void reload()
	{
		try( InputStream is = GlobalConfig.getInputStream( "default.properties", null ) )
		{
			// A null stream means no file was found, and the map keeps its current contents.
			if( is != null )
			{
				Properties prp = new Properties();

				prp.load( is );

				System.out.println( "load default : " + prp );

				Enumeration ens = prp.keys();

				while( ens.hasMoreElements() )
				{
					String key = (String) ens.nextElement();

					String value = prp.getProperty( key );

					defaultMap.put( key, value );
				}
			}
		}
		catch( Exception ex )
		{
			// Errors are printed and not rethrown, so class initialisation still completes with
			// the built-in values.
			ex.printStackTrace();
		}
	}
}
