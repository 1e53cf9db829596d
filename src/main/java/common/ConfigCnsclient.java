/*
 * Loads one Java properties file per process and serves its string values, re-decoding each one
 * from ISO-8859-1 bytes as KSC5601. getInstance builds the shared instance on its first call by
 * resolving the file path and loading it. Later calls ignore their argument. refresh and
 * refreshWnewConf replace the whole property set. Lookups wrap any failure, including a missing
 * key, in a new Exception that names the key.
 */
package common;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class ConfigCnsclient {

    /**
     * Set once, by the first getInstance call; its file name decides the configuration for the
     * rest of the process.
     */
    private static ConfigCnsclient g_confIns = null;
    private Properties g_props = null;
    private String g_confFileName = "";

    private ConfigCnsclient(String sConfFileName) throws Exception{
        this.g_confFileName = this.getConfFileLocation(sConfFileName);
        this.refresh();
    }

    public synchronized static ConfigCnsclient getInstance(String sConfFileName) throws Exception{
        if(g_confIns == null) {
            g_confIns = new ConfigCnsclient(sConfFileName);
        }
        return g_confIns;
    }

    /**
     * The system property cnspay.config.file, if set, overrides everything. Otherwise
     * user.home/config_cnspay/<name> is used if it exists, else
     * user.home/cnspay/config_cnspay/<name> is returned even when absent, so a missing file only
     * fails later in loadProperties. Example: with home /home/u and neither file present, the
     * result is /home/u/cnspay/config_cnspay/<name>.
     */
    public String getConfFileLocation(String sConfFileName) {
        String dirName = System.getProperty("user.home") + System.getProperty("file.separator") + "config_cnspay";
        File default_file = new File(dirName, sConfFileName);
        if(!default_file.exists())
        {
            dirName = System.getProperty("user.home") + System.getProperty("file.separator") + "cnspay" + System.getProperty("file.separator") + "config_cnspay";
            default_file = new File(dirName, sConfFileName);
        }
        return System.getProperty("cnspay.config.file", default_file.getAbsolutePath());
    }

    public String get(String key) throws Exception {
        return getString( key );
    }

    public String get(String key, String defaultValue) throws Exception {
        return getString( key, defaultValue );
    }


    /**
     * The null-value exception is caught by the catch below and rewrapped, so callers always see
     * "Illegal String Key" with the original as cause.
     */
    public String getString(String key) throws Exception{
        try{
            String tmp = g_props.getProperty(key);
            if(tmp == null)
                throw new Exception(" value of key(" + key + ") is null");
            return E2K(tmp);
        }
        catch(Exception e){
            throw new Exception(" Illegal String Key : " + key, e);
        }
    }


    public String getString(String key, String defaultValue) throws Exception{
        try{
            // tmp can be null here only when the caller passes a null defaultValue.
            String tmp = g_props.getProperty(key, defaultValue);
            if(tmp == null)
                throw new Exception(" value of key(" + key + ") is null");
            return E2K(tmp);
        }
        catch(Exception e){
            throw new Exception(" Illegal String Key : " + key, e);
        }
    }


    public Properties getProperties(){
        return this.g_props;
    }


    public String getConfFileName(){
        return this.g_confFileName;
    }


    public synchronized void refresh() throws Exception {
        g_props = loadProperties(this.g_confFileName);
    }


    public synchronized void refreshWnewConf(String propFilePath) throws Exception {
        // The path is replaced before loading, so if loading fails, getConfFileName reports the
        // new path while g_props still holds the old set.
        this.g_confFileName = propFilePath;
        g_props = loadProperties(this.g_confFileName);
    }


    private Properties loadProperties (String propFilePath) throws Exception
    {
        if ( propFilePath == null ) {
            throw new Exception(propFilePath + " is null ");
        }

        File propFile = new File(propFilePath);
        // canRead is false both for a missing file and for one without read permission, so both
        // give this message.
        if ( !propFile.canRead() ) {
            throw new Exception(propFilePath + " is not readable ");
        }
        Properties props = new Properties();

        try (FileInputStream propFileInp = new FileInputStream(propFile)) {
            props.load(propFileInp);
        } catch ( Exception e )
        {
            throw new Exception("Can't load configuration file : " + propFilePath, e);
        }
        return props;
    }


    /**
     * confTree is filled in place; existing entries stay and are printed too, and TreeMap ordering
     * lists all lines by key. Values are shown raw, without E2K.
     */
    public String toPrintString(TreeMap confTree) throws Exception
    {
        String newLine = System.getProperty("line.separator");
        String printString = "";
        printString = "Configuration_File_Name = " + this.g_confFileName + newLine + newLine;

        Enumeration enumKeys = g_props.keys();

        while ( enumKeys.hasMoreElements() )
        {
            String tempKey = (String)enumKeys.nextElement();
            String tempValue = (String)g_props.get(tempKey);

            confTree.put(tempKey,tempValue);
        }

        Set parseSet = confTree.keySet();
        Iterator parseIter = parseSet.iterator();

        while (parseIter.hasNext())
        {
            String tempKey = (String)parseIter.next();
            String tempValue = (String)confTree.get(tempKey);

            printString += tempKey + " = " + tempValue + newLine;

        }
        return printString;
    }


    public static String E2K(String english)
    {
        String korean = null;

        if (english == null)
            return null;

        try
        {
            // Properties.load reads bytes as ISO-8859-1, so getting those bytes back recovers the
            // file's raw bytes for decoding as KSC5601.
            korean = new String(english.getBytes("8859_1"), "KSC5601");
        }
        catch (UnsupportedEncodingException uee)
        {
            korean = english;
        }
        return korean;
    }
}
