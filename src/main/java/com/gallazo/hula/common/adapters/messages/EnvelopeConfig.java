/*
 * Reads the classpath resource envelope.xml when constructed and keeps one EnvelopeTagDefinition
 * for each Envelope/tags/tag element, in document order. getInstance hands out a lazily created
 * shared instance, which EnvelopeFactory queries both to detect a message's WFXML version and to
 * find a request tag's settings. A resource that cannot be read or parsed is only logged and
 * leaves the list empty. With an empty list, name lookups return null and version detection falls
 * back to its default.
 */
package com.gallazo.hula.common.adapters.messages;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class EnvelopeConfig {

    private static Logger logger = Logger.getLogger(EnvelopeConfig.class);
    private static EnvelopeConfig instance;
    /**
     * Kept in the order the tag elements appear in envelope.xml; that order decides which
     * definition wins when several could match in EnvelopeFactory.determineVersion, and which one
     * getEnvelopeTagDefinition returns for a duplicated name.
     */
    private ArrayList envelopeTagDefinitions;

    public EnvelopeConfig() {
        envelopeTagDefinitions = new ArrayList();
        SAXReader xmlReader = new SAXReader();
        Document document = null;

        try {
            // Every exception from locating or reading the resource is caught below, so the
            // constructor does not throw and document stays null on failure.
            InputStream xmlIn = EnvelopeConfig.class.getClassLoader().getResourceAsStream("envelope.xml");
            document = xmlReader.read( xmlIn );
        } catch (Exception e) {
            logger.error("Unable to parse envelope config file", e);
        }

        if (document != null) {
            this.load(document);
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards, so
     * envelope.xml is read once for it.
     */
    public static EnvelopeConfig getInstance() {
        if (instance == null) {
            instance = new EnvelopeConfig();
        }
        return instance;
    }


    /**
     * Returns the field itself, so a change made by a caller is seen by every later lookup and
     * version detection.
     */
    public ArrayList getEnvelopeTagDefinitions() {
        return envelopeTagDefinitions;
    }

    /**
     * Walks the list in order and returns the first definition whose name equals tagName, or null
     * when none does or the list is empty; the found flag is needed because etd still holds the
     * last element after an unmatched loop.
     */
    public EnvelopeTagDefinition getEnvelopeTagDefinition(String tagName) {
        EnvelopeTagDefinition etd = null;
        boolean found = false;
        int size = envelopeTagDefinitions.size();
        for (int count = 0; count < size; count++) {
            etd = (EnvelopeTagDefinition) envelopeTagDefinitions.get(count);
            if (etd.getName().equals(tagName)) {
                found = true;
                break;
            }
        }
        if (!found) {
            etd = null;
        }
        return etd;
    }

    private void load(Document doc) {
        logger.debug("EnvelopeConfig getting node");
        if (doc == null) {
            logger.fatal("Empty node");
            return;
        }

        logger.debug("Getting envelope tag list");
        // Path is taken from the document, so the root element must be Envelope with tag elements
        // under its tags child.
        String taglistXPath = "Envelope/tags/tag";
        List tags = doc.selectNodes(taglistXPath);

        if (tags != null) {
            Iterator tagIterator = tags.iterator();
            while (tagIterator.hasNext()) {
                logger.debug("FrameworkConfig parsing tag");
                Element tag = (Element) tagIterator.next();
                EnvelopeTagDefinition etd = new EnvelopeTagDefinition(tag);
                envelopeTagDefinitions.add(etd);
                logger.debug("EnvelopeConfig added tag [" + etd.getName()
                        + "]");
            }
        }

    }
}
