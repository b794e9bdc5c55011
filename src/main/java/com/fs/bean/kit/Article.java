/*
 * Base type for elements that map onto XML tags. It holds a tag name and an insertion-ordered
 * attribute map, and builds a DOM element carrying only that tag name. It also provides static
 * helpers for tab indentation and for prefixing names with a configured "db.prefix". The init,
 * initAttributes, enumerateInputs and serialize methods do nothing here, so subclasses supply the
 * real parsing, input collection and rendering. Cloning copies the attribute map, so a clone's
 * attributes can be edited without touching the original's.
 */
package com.fs.bean.kit;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Article 
	implements Cloneable	
{	
	/**
	 * Stays "article" unless a constructor or setTagName replaces it.
	 */
	private		String								tagName					=	"article";
	
	/**
	 * LinkedHashMap keeps insertion order, so attributes are written back in the order they were
	 * put.
	 */
	protected 	Map<String, String>					attributes				=	new LinkedHashMap<String, String>();
			
	
	public Article()	{}

	public Article(String tagName) {
		setTagName(tagName);
	}
	
	public Article( String tagName, Element root ) {
		setTagName(tagName);
		
	}

	public static String getDefault( String key ) {
		return Default.getDefault(key);
	}
	
	public static String getDefault( String key, String value ) {
		return Default.getDefault(key, value);
	}
	
	/**
	 * For example, level 3 yields three tab characters, and zero or a negative level yields an
	 * empty string.
	 */
	public static String getTab( int level ) {
		if ( level <= 0 ) return "" ;
		StringBuilder buf = new StringBuilder();
		for ( int i = 0 ;  i < level ; i++ ) buf.append("\t");
		return buf.toString();
	}
	
	public static String parseName( String name ) {
		// A "db.prefix" system property, when set, overrides this default.
		String 		prefix 			= Default.getDefault("db.prefix");
		String		db_prefix 		= System.getProperty("db.prefix");
		if ( db_prefix != null ) 
			prefix = db_prefix;
		return parseName(prefix, name);			
		
	}
	
	/**
	 * For example, prefix "sys" and name "user" give "sys_user". A null or blank prefix returns
	 * the name unchanged, and a null name returns null.
	 */
	public static String parseName( String prefix, String name ) {
		if ( name == null ) return name;
		return (prefix != null && prefix.trim().length() > 0 ) ? (prefix +"_" + name) : name;
	}	
		
	protected void init( Element root ) {
		
		return ;
	}
	
	/**
 	 * 初始化通用属性
	 * @param root
	 */
	protected void initAttributes(Element root){
		
	}
	
	public Object clone(){
		Object o=null;
		try
		{
			// super.clone is shallow, so without the next step the copy would share this object's
			// attribute map.
			o = super.clone(); 
			
			if(attributes!=null){
				((Article)o).attributes=(Map<String,String>)((LinkedHashMap<String,String>)attributes).clone();
			}
		}
			catch(CloneNotSupportedException e)   
		{
			// Callers receive null rather than an exception when cloning fails.
			e.printStackTrace(); 
			return null;
		}
		
		return o;   
	}
		
	public Element createElement(Document doc) throws Exception {
		// Only the tag name is applied; attributes and children are left to subclasses.
		Element result = doc.createElement( getTagName());						
      	return result;
	}	
		
	public void enumerateInputs(List<Input> inputs, boolean children ) {
		// Delegates with verify set to true.
		enumerateInputs(inputs, children,true);
	}

	public void enumerateInputs(List<Input> inputs, boolean children,boolean verify ) {
		
		// The base type collects no inputs.
		return ;
	}
	
	
	
	/**
	 * @return the attributes
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}
	
	/**
	 * @return the tagName
	 */
	public String getTagName() {
		return tagName;
	}	
	
	public String serialize( Object source, String prefix, String beanName , int level, boolean prefixed ) {
		// The base type renders nothing and returns null.
		return null;
	}
		
	/**
	 * @param tagName the tagName to set
	 */
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
