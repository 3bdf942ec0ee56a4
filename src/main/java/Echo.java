import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** Echo illustrates how to code a SAX application. */
public class Echo extends DefaultHandler {
    /**
     * This field is not read by the code shown.
     */
    public int i = 1;
    /** Main program entry point prints start and end elements to output */
    public static void main(String[] argv) {
        // With no file or URL argument the program exits with status 2.
        if (argv.length == 0) { // If no command-line arguments
            System.exit(2);
        }
        // Use the default (non-validating) parser
                  XMLReader p = new SAXParser();
        try {
            // Do not resolve external entities.
            p.setFeature("http://xml.org/sax/features/external-general-entities", false);
            p.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Set the Parser to use our DefaultHandler
            p.setContentHandler(new Echo());
            System.out.println();
            // Parse the input
            p.parse(argv[0]);
            System.out.println();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }
    //===========================================================
    // SAX DocumentHandler methods
    //===========================================================
    /** Write a string */
    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one text node in several chunks, so this prints each piece immediately
        // without buffering.
        System.out.print(new String(ch, start, length));
    }
    /** Write the start tag */
    @Override
    public void startElement(String namespace, String name,
                             String rawname, Attributes atts) {
        // The tag is printed from the second parameter, and attributes are not echoed.
        System.out.print("<"+name+"> ");
    }
    @Override
    public void endElement(String namespace, String name, String rawname) {
        System.out.print("</"+name+">");
    }
}
