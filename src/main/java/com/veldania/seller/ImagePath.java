package com.veldania.seller;

/**
 * A picked picture or document as the portal receives it (a Gson-built JSON list of these);
 * the field names are the JSON keys.
 */
public class ImagePath {
    private int type;
    private String path;
    private String uri;
    /**
     * Holds the whole file as base64 text, about 4/3 of its size: a 3 MB file gives 4 MB of text.
     */
    private String encodedImage;
    private String fileExt;
    private String fileName;
    private long size;

    /**
     * @param type         - type code of the upload (13 for a picture or document from the app)
     * @param path         - file path
     * @param uri          - local path the file was read from
     * @param encodedImage - the file's content, base64 encoded
     * @param fileExt      - file extension
     * @param fileName     - file name without directories
     * @param size         - file size
     */
    public ImagePath(int type, String path, String uri, String encodedImage, String fileExt,
                     String fileName, long size) {
        this.type = type;
        this.path = path;
        this.uri = uri;
        this.encodedImage = encodedImage;
        this.fileExt = fileExt;
        this.fileName = fileName;
        this.size = size;
    }
}
