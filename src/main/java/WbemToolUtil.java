import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * Lazily loaded, process-wide settings for the WBEM tools. The file is named by the
 * org.snia.wbem.cimom.properties system property.
 */
public class WbemToolUtil {
  private static Properties m_wbemToolProperties  = null;
  /**
   * This value is used whenever the file is absent, unreadable or has no valid timeout entry.
   */
  private static int        m_cimClientTimeout    = 300000;  //Default value of 5 minutes
  
  
  public static void main(String[] args) {
    
    Properties props  = getProperties();
    if (props != null) {
      props.list(System.out);
      System.out.println("\nCimClientTimeout set to "+getCimClientTimeout()+" ms");
    }
  }
  
  public WbemToolUtil() {
    loadProperties();
  }

  /**
   * Returns the WbemTool properties list
   * @return the loaded properties, or null if they could not be loaded
   */
  public static Properties getProperties() {
    // A failed load leaves this null, so every later call tries to load again.
    if (m_wbemToolProperties == null) {
      loadProperties();
    }
    return m_wbemToolProperties;
  }


  /**
   * Returns the CIMClient Timeout value in ms.
   * @return timeout in ms
   */
  public static int getCimClientTimeout() {
    if (m_wbemToolProperties == null) {
      loadProperties();
    }
    return m_cimClientTimeout;
  }
  
  
  /**
   * Load the wbem tool properties from a properties file.
   * @return true if successful.
   */
  private static boolean loadProperties() {
    
    String propFile = System.getProperty("org.snia.wbem.cimom.properties");

    if (propFile != null && !propFile.equals("")) {
      //
      // Get WbemTools properties file
      //
      FileInputStream fis = null;
      try {
        fis = new FileInputStream(propFile);
        
      } catch (FileNotFoundException fnf) {
        System.err.println("Error retrieving WbemTools properties file " + propFile + " not found.");
        return false;
              
      } catch (SecurityException se) {
        System.err.println("Security Exception encountered while retrieving WbemTools properties file: " + propFile + " not found.");
        se.printStackTrace(System.err);
        return false;
      }
      try (FileInputStream in = fis) {
        //
        // Load properties file
        //
        m_wbemToolProperties = new Properties();
        // A new Properties object is assigned before load, so even an empty file counts as loaded
        // and stops later reloads.
        m_wbemToolProperties.load(in);
        if (m_wbemToolProperties.isEmpty()) {
          System.out.println("WbemTools property file "+ propFile + "has no property value pairs.");
        }
        
      } catch (IOException ioe) {
        System.err.println("Error loading properties from WbemTools property file: " + propFile);
        m_wbemToolProperties = null;
        return false;
      }

      //
      // Read the cim client timeout value, given in seconds.
      //
      String sTimeout = m_wbemToolProperties.getProperty("ClientConnectionTimeOut","");
      // The value is in seconds. For example, 120 gives 120000 ms. Zero or a negative number
      // stores 0.
      if (!sTimeout.equals("")) {
        try {
          int iTimeout = Integer.parseInt(sTimeout);
          if (iTimeout > 0) {
            //Convert from seconds to milliseconds
            m_cimClientTimeout = iTimeout * 1000;
          } else {
            m_cimClientTimeout = 0;
          }
          
        } catch (NumberFormatException nfe) {
          System.err.println("NumberFormatException while parsing ClientConnectionTimeOut value from " + propFile + " properties file");
          System.err.println("ClientConnectionTimeOut set to default value of "+ (m_cimClientTimeout/1000) +" seconds");
          // The properties stay loaded even though false is returned, so the default timeout
          // remains in effect for the rest of the run.
          return false;
        }
      }
      return true;

    } else {
      System.err.println("No property file specified on java command line for the environment variable org.snia.wbem.cimom.properties.");
      return false;
    }
  }

}
