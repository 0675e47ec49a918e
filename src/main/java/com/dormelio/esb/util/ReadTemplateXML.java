package com.dormelio.esb.util;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 *  Title               : ReadTemplateXML
 *  Description			: reads a template file's whole text (UTF-8)
 */
public class ReadTemplateXML {
    private String document;

    /**
     * @param fileName String path of the template
     * @throws Exception when the file can't be read
     */
    public ReadTemplateXML(String fileName) throws Exception {
        // The whole file is held in memory. Bytes that are not valid UTF-8 turn into U+FFFD rather
        // than failing.
        document = new String(Files.readAllBytes(Paths.get(fileName)), "UTF-8");
    }

    public String getDocument() {
        return document;
    }
}
