/*
 * Dictionary kept in a Vector of Object[3] triples {key, value, encoded flag}, so keys and
 * elements follow insertion order and replacing a key keeps its place. Lookups scan linearly with
 * equals. Values put with encode true are stored through Base64 and decoded again by get, remove
 * and the return value of put.
 */
package de.bellavex.util;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Dictionary auf Basis eines Vector, Reihenfolge der Eintraege bleibt erhalten
 */
class Liste extends Dictionary
{
	/**
	 * The flags are compared with ==, so only these two instances mark an entry; a different
	 * Boolean would never count as ENCODED.
	 */
	public final static Object ENCODED     = new Boolean(true);
	public final static Object NOT_ENCODED = new Boolean(false);
	
  protected Vector inhalt = new Vector(); 

  public Liste()
  {
  }

  protected synchronized Object[] find(Object schluessel)
  { 
  	int max = inhalt.size();
  	for (int i=0; i<max; i++) {
  		Object[] o = (Object[])inhalt.elementAt(i);
  		if (o[0].equals(schluessel)) return o;
  	}
    return null;
  }

  protected synchronized int findIndex(Object schluessel)
  { 
  	int max = inhalt.size();
  	for (int i=0; i<max; i++) {
  		Object[] o = (Object[])inhalt.elementAt(i);
  		if (o[0].equals(schluessel)) return i;
  	}
    return -1;
  }
  

	/**
	 * Strings Base64-kodieren
	 */
	protected static String encode(String s) {
		return Base64.encode(s);
	}

	/**
	 * s.a. {@link #encode(String)}
	 */
	protected static String decode(String s) {
		return Base64.decode(s);
	}


  public synchronized Object put(Object schluessel, Object wert)
  {
  	return put(schluessel, wert, false);
  }

  /**
   * An existing key keeps its slot and new keys are appended. encode true needs a String value, as
   * the cast fails on any other type.
   */
  public synchronized Object put(Object schluessel, Object wert, boolean encode)
  {
  	Object alt=null;
  	Object[] ob = find(schluessel);
  	if (ob != null) {
  		alt = (ob[2] == ENCODED) ? decode((String)ob[1]) : ob[1];
  	} else {
  		ob = new Object[3];
  		ob[0] = schluessel;
  		inhalt.addElement(ob);
  	}
  	if (encode) {
  		ob[1] = encode((String)wert);
  		ob[2] = ENCODED;
  	} else {
  		ob[1] = wert;
  		ob[2] = NOT_ENCODED;
  	}
    return alt;
  }



  public synchronized Object get(Object schluessel)
  {
  	Object[] x = find(schluessel);
    if(x != null) {
    	if (x[2] == ENCODED) {
    		return decode((String)x[1]);
    	} else {
    		return x[1];
    	}
    }
  	return null;
  }

  public synchronized Object remove(Object schluessel)
  {
  	int x = findIndex(schluessel);
  	if (x>=0) {
  		Object o[] = (Object[])inhalt.elementAt(x);
  		inhalt.removeElementAt(x);
  		if (o[2] == ENCODED) {
  			return decode((String)o[1]);
  		} else {
  			return o[1] ;
  		}
  	}
  	return null;
  }


  public int size()
  {
    return inhalt.size();
  }


  public boolean isEmpty()
  {
    return (size() == 0);
  }


  /**
   * Both enumerations pick a slot of each triple; elements yields values as stored, so encoded
   * values come back still encoded.
   */
  public Enumeration keys()
  {
    return new EnumListe(inhalt.elements(),0);
  }

  
  public Enumeration elements() 
  {
    return new EnumListe(inhalt.elements(),1);
  }


	protected class EnumListe implements Enumeration
	{
	  private Enumeration enum_;
	  private int was;
	  
	  public EnumListe(Enumeration e, int w)
	  {
	    enum_ = e;
	    // The modulo keeps the slot inside the triple: 0 gives keys, 1 values, 2 the encoded flag.
	    was = w%3;
	  }
	
	
	  public boolean hasMoreElements()
	  {
	    return(enum_.hasMoreElements());
	  }
	
	
	  public Object nextElement()
	  {
	    Object[] n = (Object[]) enum_.nextElement();
	    return n[was];
	  }
	}
}
