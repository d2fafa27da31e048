/*
 * Holds a video reference in two field sets that differ only in case (CoverURL and coverURL, Title
 * and title), plus VideoId, videoIDV2 and vid.
 */
package com.dallalor.zenratia.bean;

public class PaperVideoBean {

    public String videoIDV2;
    public String title;
    public String coverURL;

    public String CoverURL;
    public String Title;
    public String VideoId;
    public String vid;

    /**
     * Prints all seven fields.
     */
    @Override
    public String toString() {
        return "PaperVideoBean{" +
                "CoverURL='" + CoverURL + '\'' +
                ", Title='" + Title + '\'' +
                ", VideoId='" + VideoId + '\'' +
                ", videoIDV2='" + videoIDV2 + '\'' +
                ", vid='" + vid + '\'' +
                ", title='" + title + '\'' +
                ", coverURL='" + coverURL + '\'' +
                '}';
    }
}
