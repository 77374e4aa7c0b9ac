package prg.innards.util;

import JSX.ObjIn;
import JSX.ObjOut;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import prg.innards.NamedObject;
import prg.innards.appcore.InnardsDefaults;
import prg.innards.appcore.Launcher;
import prg.innards.appcore.ResourceLocator;
import prg.innards.appcore.iUpdateable;
import prg.innards.util.log.Log;

/** A key value store that saves and loads its content
* from a .jsx ( property list ) file.
*/
public class PreferenceFile extends NamedObject
	{
	private static final long serialVersionUID = 6132575647613801329L;

	/** Suffix marking fields that {@link #synchronizeClassVariables} keeps in synch with a preference file
	* when labeled variables are requested. If a class has a field whose name ends with this string,
	* the field is included in the set of fields managed via the preference file.
	*<p>Value= "_PF_Managed".</p>
	*/
	public static final String PREFERENCE_FILE_MANAGED_SUFFIX="_PF_Managed";

	public static Iterator<PreferenceFile> getPreferenceFilesInUseIerator()
		{
		return pFiles.values().iterator();
		}

	/** Returns a preference file managing the prefs for file with the given name.<br/> If one
	* is already in use, that instance is returned. If not one is created.<br/>
	* This method converts the supplied name to a "canonical" PreferenceFile name by doing..</br>
	* <ol><li>.jsx is appended to the name</li>
	* 	<li>a trailing "/" is appended if missing</li>
	* </ol>
	* @param name is the shortname for the file. (so "MyPrefs" is the PreferenceFile managing changes to MyPrefs.jsx)
	*/
	public static PreferenceFile getPreferenceFile(String name)
		{
		name = name+".jsx";
		name = getCanonicalPath( name );
		if (pFiles.containsKey(name) ) return pFiles.get(name);
		return new PreferenceFile(name , false);
		}

	public static void synchronizeClassVariables(Object theClass, String preferenceFileName, boolean synchLabeledVars , String[] synchTheseFields, String domain)
		{
		PreferenceFile pf = getPreferenceFile(preferenceFileName);
		PFClassSynch s = new PFClassSynch(pf, theClass , synchLabeledVars , synchTheseFields, domain , true);
		s.update(); // synchs with disk on load
		Launcher.getLauncher().registerUpdateable( s );
		}

	public static void synchronizeMap(Map<Object,Object> map, String preferenceFileName, String domain)
		{
		PreferenceFile pf = getPreferenceFile(preferenceFileName);
		PFMapSynch s = new PFMapSynch(pf, map, domain);
		Launcher.getLauncher().registerUpdateable( s );
		}

	protected static HashMap<String,PreferenceFile> pFiles = new HashMap<String,PreferenceFile>();
	/** The URL of the file this is good for. */
	protected URL theFileURL;
	/** The data store for the preference file. */
	protected HashMap<String,Object> prefsDict;

	/** Handlers to be notified on all changes if any.*/
	protected LinkedList<iHandlesPrefsChanged> globalListeners;
	/** Contains handlers to be notified on a given domain path if any. keys are the paths as normalized strings and values are Collections. */
	protected HashMap<String,Collection>domainListeners;

	@SuppressWarnings("unchecked")
	protected PreferenceFile(String name , boolean doNothing)
		{
		super(name);
		if (!doNothing) // lets sub classes skip the loading
			{
			boolean found = true;
			String fullName = ResourceLocator.getPathForResource(name, false );
			if (fullName==null)
				throw new IllegalArgumentException( "PreferenceFile could not make path for name \""+name+"\"" );
			File f;
			try
				{
				f = new File( fullName );
				if (!f.exists())
					found = false;
				theFileURL = f.toURI().toURL();
				}
			catch (MalformedURLException e)
				{
				e.printStackTrace();
				return;
				}
			if (found)
				reloadFromDisk();
			if (prefsDict==null)
				prefsDict= new HashMap<String,Object>();

			pFiles.put(name, this);
			}
		}

	/** @param key is the name of an object in the preferences dictionary.
	* @param defaultObj is an object to be inserted in the dict if there is no key.
	* @return the associated object in the preferences dict with the given key.
	*/
	public Object get( String key , Object defaultObj )
		{
		Object o = prefsDict.get(key);
		if (o==null && defaultObj!=null)
			{
			prefsDict.put( key , defaultObj);
			return defaultObj;
			}
		return o;
		}


	/** @param key is the name of an object in the preferences dictionary.
	* @param whichDict is the "/" separated "path" to the dict to access; missing dicts are created.
	* @param defaultObj is an object to be inserted in the addressed dict if there is no key.
	* @return the associated object in the addressed dict with the given key. If whichDict is null, "" or "/", the top level dict is used.
	*/

	public Object get( String key, String whichDict, Object defaultObj )
		{
		HashMap<String,Object> d = getDictForPath( whichDict );
		Object o = d.get( key );
		if (o==null && defaultObj!=null)
			{
			Log.println("Adding default:"+defaultObj+" to dict \""+whichDict+"\" and returning it");
			d.put( key, defaultObj );
			return defaultObj;
			}
		return o;
		}

	/** @param key is the name of the tag for this data in the proplist.
	* @param o is the data to store.
	*/
	public void set( String key, Object o )
		{
		prefsDict.put(key , o);
		notifyListeners( key , "" );
		}

	/** @param key is the name of an object in the preferences dictionary.
	* @param whichDict is the "/" separated "path" to the dict to access.
	* @param o is the data to store at the given address.
	*/
	public void set( String key, String whichDict, Object o )
		{
		HashMap<String,Object> d = getDictForPath( whichDict );
		d.put(key,o);
		notifyListeners( key , whichDict );
		}

	/** For a given string address, returns a HashMap. The last node of the path is assumed to be a HashMap not an entry. So "A/B/C/D" addresses dict D in dict C in dict B in dict A and gives the map stored there. If any of the
	* given path is missing, it is created. null, "/" as well as "" mean the top level dict.
	*/
	@SuppressWarnings("unchecked")
	public HashMap<String,Object> getDictForPath(String path)
		{
		if (path==null || path.equals("") || path.equals("/"))
			return prefsDict;

		HashMap<String,Object> dictSoFar=prefsDict;
		if (path.indexOf("/")!=-1) // a multi element path
			{
			StringTokenizer st = new StringTokenizer(path,"/");
			while (st.hasMoreElements())
				{
				String s = st.nextToken();
				Object newDict = dictSoFar.get(s);
				if (newDict==null)
					dictSoFar.put(s , newDict= new HashMap<String,Object>());
				if (!(newDict instanceof HashMap))
					Log.println( "Error, item for element \""+s+"\" of \""+path+"\" should have been a HashMap, was "+newDict.getClass() );
				dictSoFar = (HashMap<String,Object>)newDict;
				}
			return dictSoFar;
			}
		else // a single dict name directly in the top level dict
			{
			dictSoFar = (HashMap<String,Object>)prefsDict.get(path);
			if (dictSoFar==null)
				prefsDict.put(path, dictSoFar=new HashMap<String,Object>() );
			return dictSoFar;

			}
		}

	/** @param key is the name of the tag for this data in the proplist. @param defaultF is used if there does not already exist a Float named "key" in the preference file.*/
	public float getFloat( String key , float defaultF )
		{
		Object o = get( key , new Double(defaultF));	// still have to get it from the dict to record what we've done.
		return ((Number)o).floatValue();
		}

	/** @param key is the name of the tag for this data in the dictionary.
	* @param whichDict is the "/" separated "path" to the dict to access.
	* @param defaultF is used if there does not already exist a Float named "key" in the preference file.*/
	public float getFloat( String key , String whichDict , float defaultF )
		{
		Object o = get( key , whichDict , new Double(defaultF));	// still have to get it from the dict to record what we've done.
		return ((Number)o).floatValue();
		}

	/** @param key is the name of the tag for this data in the dictionary. @param f is the data to store.*/
	public void setFloat( String key, float f )
		{
		set( key ,new Double(f) );
		}

	/** @param key is the name of an object in the preferences dictionary.
	* @param whichDict is the "/" separated "path" to the dict to access.
	* @param f is the data to store.
	*/
	public void setFloat( String key, String whichDict, float f )
		{
		set( key, whichDict,new Double(f) );
		}

	/** @param key is the name of the tag for this data in the dictionary. @param defaultB is used if there does not already exist a Boolean named "key" in the preference file.*/
	public boolean getBoolean( String key , boolean defaultB )
		{
		Object o = get( key , new Boolean(defaultB));
		return ((Boolean)o).booleanValue();	// still have to get it from the dict to record what we've done.
		}

	/** @param key is the name of the tag for this data in the dictionary.
	* @param whichDict is the "/" separated "path" to the dict to access.
	* @param defaultB is used if there does not already exist a Boolean named "key" in the preference file.*/
	public boolean getBoolean( String key , String whichDict , boolean defaultB )
		{
		Object o = get( key , whichDict , new Boolean(defaultB));
		return ((Boolean)o).booleanValue();	// still have to get it from the dict to record what we've done.
		}

	/** @param key is the name of the tag for this data in the dictionary. @param b is the data to store.*/
	public void setBoolean( String key, boolean b )
		{
		set( key ,new Boolean(b) );
		}

	/** @param key is the name of the tag for this data in the dictionary.
	* @param whichDict is the "/" separated "path" to the dict to access.
	* @param b is the data to store.*/
	public void setBoolean( String key, String whichDict, boolean b )
		{
		set( key ,whichDict,new Boolean(b) );
		}

		/** @param key is the name of the tag for this data in the proplist.
	* @param defaultF is used if there does not already exist an Integer named "key" in the preference file. */
	public int getInt( String key , int defaultF )
		{
		Object o = get( key , new Integer(defaultF));
		return ((Number)o).intValue();
		}

	/** @param key is the name of an object in the preferences dictionary.
	 * @param whichDict is the "/" separated "path" to the dict to access.
	 * @param defaultI is used if there does not already exist an Integer named "key" in the preference file. */
	 public int getInt( String key , String whichDict, int defaultI )
		 {
		 Object o = get( key , whichDict, new Integer(defaultI));
		 return ((Number)o).intValue();
		 }

	/** @param key is the name of the tag for this data in the proplist. @param i is the data to store.*/
	public void setInt( String key, int i )
		{
		set( key ,new Integer(i) );
		}

	/** @param key is the name of an object in the preferences dictionary.
	* @param whichDict is the "/" separated "path" to the dict to access.
	* @param i is the data to store.*/
	public void setInt( String key, String whichDict, int i )
		{
		set( key ,whichDict,new Integer(i) );
		}

	/** @param key is the name of the tag for this data in the proplist. @param defaultString is used if there does not already exist a value named "key" in the preference file.*/
	public String getString( String key , String defaultString )
		{
		Object o = get( key ,defaultString );
		return o.toString();
		}

	/** @param key is the name of an object in the preferences dictionary.
	* @param whichDict is the "/" separated "path" to the dict to access.
	* @param defaultString is used if there does not already exist a value named "key" in the preference file.*/
	public String getString( String key , String whichDict, String defaultString )
		{
		Object o = get( key , whichDict, defaultString );
		return o==null ? null : o.toString();
		}

	/** @param key is the name of the tag for this data in the proplist. @param val is the data to store.*/
	public void setString( String key , String val )
		{
		set( key ,val );
		}

	/** @param key is the name of an object in the preferences dictionary.
	* @param whichDict is the "/" separated "path" to the dict to access.
	* @param val is the data to store.*/
	public void setString( String key , String whichDict, String val )
		{
		set( key ,whichDict, val );
		}

	/** Returns the top level dictionary for this object. This is the live dictionary, not a copy;
	* changes made through it do not notify listeners.
	*/
	public HashMap<String,Object> getDictionary() { return prefsDict; }


	/** Saves the current preferences dictionary to {link PreferenceFile#theFileURL the associated file}.*/
	public void save()
		{
		try
			{
			File out_file = new File( theFileURL.toURI());
			if (!out_file.getParentFile().exists())
				out_file.getParentFile().mkdirs();
			if (!out_file.exists())
				out_file.createNewFile();
			ObjOut out = new ObjOut( new BufferedOutputStream(new FileOutputStream(new File(theFileURL.toURI())))  );
			try
				{
				out.writeObject(prefsDict);
				out.flush();
				}
			finally
				{
				out.close();
				}
			}
		catch (IOException e)
			{
			Log.println("Error serializing property list for URL:\""+theFileURL+"\"");
			e.printStackTrace();
			}
		catch (URISyntaxException e)
			{
			Log.println("Error serializing property list for URL:\""+theFileURL+"\"");
			e.printStackTrace();
			}
		}

	/** Reloads the current preferences dictionary from {link PreferenceFile#theFileURL the associated file} on disk.*/
	@SuppressWarnings("unchecked")
	public void reloadFromDisk()
		{
		try
			{
			URL fixed = new URL(theFileURL.toString().replaceAll(" ","%20"));
			ObjIn in = new ObjIn( new BufferedInputStream(new FileInputStream(new File(fixed.toURI())  )));
			try
				{
				prefsDict = (HashMap<String,Object>)in.readObject();
				}
			finally
				{
				in.close();
				}
			this.notifyListeners( null , null );
			}
		catch (IOException e)
			{
			Log.println("Error loading property list from URL:\""+theFileURL+"\"");
			System.err.println("Error message: "+e.getMessage());
			e.printStackTrace();
			}
		catch (URISyntaxException e)
			{
			Log.println("Error loading property list from URL:\""+theFileURL+"\"");
			e.printStackTrace();
			}
		catch (ClassNotFoundException e)
			{
			Log.println("Error loading property list from URL:\""+theFileURL+"\"");
			e.printStackTrace();
			}
		}

	/** @return "" if p is null, "" or "/", otherwise p with a trailing "/".*/
	protected static String getCanonicalPath(String p)
		{
		if (p==null || p.equals("") || p.equals("/"))
			return "";
		if (!p.endsWith("/"))
			p = p+"/";
		return p;
		}

	/** Returns the content root: the "ContentRootPath" property if set, otherwise the first entry of
	* "ResourceSearchPath" containing "Content" or "content".
	* @return the content root path ending in "/", or null if none was found.
	*/
	protected String getContentRoot()
		{
		String s= InnardsDefaults.getProperty("ContentRootPath",null);
		if (s!=null)
			{
			if (!s.endsWith("/")) s+="/";
			return s;
			}
		s= InnardsDefaults.getProperty("ResourceSearchPath",null);
		if (s==null) s="";
		StringTokenizer st = new StringTokenizer(s , ":");
		String crPath;

		while (st.hasMoreElements())
			{
			if ( (crPath=(String)st.nextElement()).indexOf("Content")!=-1 || crPath.indexOf("content")!=-1 )
				{
				if (!crPath.endsWith("/")) crPath+="/";
				return crPath;
				}
			}
		Log.println("could not find path to contentroot; either have your contentroot containt \"content\" or set the key \"ContentRootPath\"");
		return null;
		}


	/** The call back interface for listeners to a preferences file.*/
	public interface iHandlesPrefsChanged
		{
		/** Called on any call to set* with the changed key in the given domain.
		* @param key The key that changed. A null key indicates that reloadFromDisk was called on the source object; all gets should be redone in this case.
		* @param domain The domain relative to the base dict, a "/" separated address into the dict of dicts. null after reloadFromDisk.
		*/
		public void prefsChanged( String key, String domain);
		}


	/** Adds the given object as a listener to changes in the given domain. The handler's prefsChanged method
	* is called whenever a set method changes a key in that domain.
	* @param handler
	* @param domain
	*/
	@SuppressWarnings("unchecked")
	public void addListener( iHandlesPrefsChanged handler, String domain)
		{
		if (domainListeners==null) // lazy instantiation on access
			domainListeners = new HashMap<String,Collection>();
		String cPath = getCanonicalPath(domain);
		Collection<iHandlesPrefsChanged>col = domainListeners.get(cPath);
		if (col==null)
			domainListeners.put(cPath, col = new LinkedList<iHandlesPrefsChanged>() );
		col.add( handler );
		}

	/** Adds the given object as a global listener. The handler's prefsChanged method
	* is called whenever a set method changes any key.
	* @param handler
	*/
	public void addListener( iHandlesPrefsChanged handler)
		{
		if (globalListeners==null) // lazy instantiation on access
			globalListeners = new LinkedList<iHandlesPrefsChanged>();
		globalListeners.add( handler );
		}


	/** Notifies registered listeners. Global listeners are notified first, then the listeners of the given domain
	* (or of all domains if domain is null).
	* @param key is the key being notified.
	* @param domain is the domain in which the key changed. If null, the reloadFromDisk has occured.
	*/
	@SuppressWarnings("unchecked")
	protected void notifyListeners(String key, String domain)
		{
		if (globalListeners!=null)
			{
			Iterator<iHandlesPrefsChanged> ii = globalListeners.iterator();
			while (ii.hasNext())
				ii.next().prefsChanged(key, domain);
			}
		if (domainListeners==null)
			return;
		if (domain==null)
			{
			// notify the listeners of every domain
			Iterator<Collection>dlit = domainListeners.values().iterator();
			while (dlit.hasNext())
				{
				Iterator subit = dlit.next().iterator();
				while(subit.hasNext())
					((iHandlesPrefsChanged)subit.next()).prefsChanged(key, domain);
				}
			return;
			}
		String canonicalPath = getCanonicalPath(domain);
		List<Object> list =(List<Object>)domainListeners.get(canonicalPath);
		if (list!=null)
			{
			Iterator<Object> ii = list.iterator();
			while (ii.hasNext())
				((iHandlesPrefsChanged)ii.next()).prefsChanged(key, domain);
			}
		}

	protected abstract static class PFSynchBase implements iHandlesPrefsChanged, iUpdateable
		{
		private boolean queueChanges; // if set, changes are applied on update() instead of immediately
		private boolean areChanges=false;
		private boolean ignoresKeys;
		private String onlyDomain;

		public class AChange
			{
				String key;
				String domain;

				private AChange(String key , String domain)
					{
					this.key=key;
					this.domain = domain;
					}
			}

		private List<AChange> changes;

		protected PFSynchBase(PreferenceFile pf, boolean queueChangesForUpdate, boolean ignoresKeys , String onlyDomain)
			{
			queueChanges=queueChangesForUpdate;
			if (onlyDomain!=null)
					pf.addListener( this, this.onlyDomain= getCanonicalPath(onlyDomain) );
			else
				pf.addListener(this);
			this.ignoresKeys=ignoresKeys;
			if (queueChanges && !ignoresKeys)
				{
				List<AChange>list = new LinkedList<AChange>();
				changes= Collections.synchronizedList(list);
				}
			}

		final public void prefsChanged(String key, String domain)
			{
			if (queueChanges)
				{
				if (!ignoresKeys)
					changes.add( new AChange(key, domain) );
				areChanges=true;
				return;
				}
			doPrefsChanged(key, domain);
			}

		public abstract void doPrefsChanged(String key, String domain);

		public void update()
			{
			if (queueChanges && areChanges)
				{
				areChanges=false;
				if (!ignoresKeys)
					{
					Iterator<AChange> ii = changes.iterator();
					while (ii.hasNext())
						{
						AChange c = ii.next();
						ii.remove();
						doPrefsChanged(c.key, c.domain);
						}
					}
				else
					{
					doPrefsChanged("ignored?", this.onlyDomain);
					}
				}
			}
		}

	protected static class PFMapSynch extends PFSynchBase
		{
		Map<Object,Object> m;
		PreferenceFile pf;

		protected PFMapSynch(PreferenceFile pf, Map<Object,Object> m,  String domain)
			{
			super(pf, true, false, domain);
			this.pf = pf;
			this.m = m;
			Iterator<Object> ii = m.keySet().iterator();
			while (ii.hasNext())
				{
				Object k = ii.next();
				Object v = m.get(k);
				if (v instanceof Float)
					v=new Double(((Float)v).floatValue());
				m.put(k , pf.get(k.toString(), domain,  v));
				}
			HashMap<String,Object> fromDisk= pf.getDictForPath(domain);
			for( String s : fromDisk.keySet())
				if (!m.containsKey(s))
					prefsChanged(s, domain);
			}

		public void doPrefsChanged(String key, String domain)
			{
			Object fromMap = m.get(key);
			Object newVal = pf.get(key, domain, fromMap);
			m.put(key, newVal);
			}
		}

	/** Pretty-prints the contents of the preferences dictionary, nested dicts indented by tabs.
	*/
	@Override
	public String toString()
		{
		String s = "****Begin PreferenceFile: "+getName()+"****\n";

		class MapStringPrinter
			{
			@SuppressWarnings("unchecked")
			String mapToString(HashMap<String,Object> map, int myIndent, String myPrefix)
				{
				String s = "";
				String tabs= "";
				// indent tabs
				for(int i=0;i<myIndent;i++)
					tabs = tabs+"\t";

				s = s+tabs+"Begin Dict:\""+myPrefix+"\"\n";
				for(String k : map.keySet())
					{
					Object v = map.get(k);
					if (v instanceof HashMap)
						s=s+mapToString((HashMap<String,Object>)v, myIndent+1, myPrefix+"/"+k.toString());
					else
						s = s+tabs+"\t"+k+" = "+v.toString()+"\n";
					}
				s = s+tabs+"End Dict:\""+myPrefix+"\"\n";
				return s;
				}
			}

		s = s+ new MapStringPrinter().mapToString(this.prefsDict, 0, "");

		s = s+ "****End PreferenceFile: "+getName()+"****\n";
		return s ;
		}

	protected static class PFClassSynch extends PFSynchBase
		{
		PreferenceFile pf;
		Object theObject;
		String prefixPath;

		LinkedList<Field> fields = new LinkedList<Field>();


		protected PFClassSynch(PreferenceFile pf, Object theObject, boolean synchLabeledVars , String[] synchTheseFields,  String varPathPrefix, boolean onUpdate)
			{
			super(pf, onUpdate, true, varPathPrefix);
			if(synchLabeledVars)
				getLabeledFields(theObject, fields);
			if (synchTheseFields!=null && synchTheseFields.length>0)
				getNamedFields(theObject, synchTheseFields, fields);
			this.pf=pf; // needed for the gets done in synchronize
			this.theObject = theObject;
			prefixPath=varPathPrefix; if (prefixPath==null || prefixPath.equals("/")) prefixPath="";
			prefsChanged("ignored?", varPathPrefix);
			}


		protected void synchronize()
			{
			float fl; String sl; int i ; boolean b;
			Iterator<Field> ii = fields.iterator();
			try
				{
				while (ii.hasNext())
					{
					Field f = ii.next();
					if (f.getType()==float.class || f.getType()==double.class)
						{
						float original = (float)f.getDouble( theObject );
						fl = pf.getFloat(f.getName(), prefixPath, original);
						if (fl!=original)
							if (f.getType()==double.class)
								f.setDouble(theObject, fl);
							else
							f.setFloat(theObject, fl);
						}
					else if (f.getType()==int.class || f.getType()==long.class)
						{
						int original = (int)f.getLong( theObject );
						i = pf.getInt(f.getName(), prefixPath, original);
						if (i!=original)
							if (f.getType()==int.class)
								f.setInt(theObject, i);
							else
								f.setLong(theObject, i);
						}
					else if (f.getType()==boolean.class)
						{
						boolean original = f.getBoolean( theObject );
						b = pf.getBoolean(f.getName(), prefixPath, original);
						if (b!=original)
							f.setBoolean(theObject, b);
						}
					if (f.getType()==String.class)
						{
						String original = (String)f.get(theObject);
						sl = pf.getString(f.getName(), prefixPath, original);
						if (sl!=null && !sl.equals(original))
							f.set(theObject, sl);
						}
					}
				}
			catch (IllegalAccessException e)
				{
            e.printStackTrace();
				}
			}

		protected List<Field> getLabeledFields(Object o, List<Field> theList)
			{
			Class<? extends Object> c = o.getClass();
			Field[] fs = ReflectionTools.getAllFields(c);
			for (int i=0;i<fs.length;i++)
				{
				Field f = fs[i];
				if (f.getName().endsWith( PreferenceFile.PREFERENCE_FILE_MANAGED_SUFFIX ))
					{
					f.setAccessible(true);
					theList.add( f );
					}
				}
			return theList;
			}

		protected List<Field> getNamedFields(Object o, String[] names, List<Field> theList)
			{
			Class<? extends Object> c = o.getClass();
			Field[] fs = ReflectionTools.getAllFields(c);
			for (int i=0;i<names.length;i++)
				{
				Field it = null;
				for (int k=0;it==null && k<fs.length;k++)
					if (fs[k].getName().equals(names[i]))
						it=fs[k];
				if (it==null)
					{
					Log.println("Could not find field \""+names[i]+"\" in class \""+c+"\"");
					continue;
					}
				theList.add(it);
				}
			return theList;
			}

		public void doPrefsChanged(String key, String domain)
			{
			synchronize();
			}
		}

	}
