/*
 * One year of a calendar's dates: the Year value and a list of strings for each month, each under
 * its three-letter month key. Each month has a getter, a setter and a with method that stores the
 * list as given and returns this, so a Year can be built in one chain such as new
 * Year().withYear(y).withJan(days). A month left null is dropped from the JSON by the base class's
 * NON_NULL rule, so only the months that were set appear.
 */
package com.zaldetra.ctmconvert.generated.json.models.Calendar.Periodic;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zaldetra.ctmconvert.generated.json.models.base.BaseJsonObject;

import java.util.List;

public class Year extends BaseJsonObject {
    /**
     * Kept as a string and written under "Year" exactly as the caller passes it.
     */
    @JsonProperty("Year")
    private String year;
    /**
     * All twelve month fields follow one pattern: a null list drops the key, while an empty list
     * is written as [].
     */
    @JsonProperty("Jan")
    private List<String> jan;
    @JsonProperty("Feb")
    private List<String> feb;
    @JsonProperty("Mar")
    private List<String> mar;
    @JsonProperty("Apr")
    private List<String> apr;
    @JsonProperty("May")
    private List<String> may;
    @JsonProperty("Jun")
    private List<String> jun;
    @JsonProperty("Jul")
    private List<String> jul;
    @JsonProperty("Aug")
    private List<String> aug;
    @JsonProperty("Sep")
    private List<String> sep;
    @JsonProperty("Oct")
    private List<String> oct;
    @JsonProperty("Nov")
    private List<String> nov;
    @JsonProperty("Dec")
    private List<String> dec;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Sets the year and returns this; unlike setYear, it lets the call chain on.
     */
    public Year withYear(String year) {
        this.year = year;
        return this;
    }

    /**
     * Returns the stored list itself, or null when no January was set.
     */
    public List<String> getJan() {
        return jan;
    }

    public void setJan(List<String> jan) {
        this.jan = jan;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in any JSON written
     * afterwards.
     */
    public Year withJan(List<String> jan) {
        this.jan = jan;
        return this;
    }

    public List<String> getFeb() {
        return feb;
    }

    public void setFeb(List<String> feb) {
        this.feb = feb;
    }

    public Year withFeb(List<String> feb) {
        this.feb = feb;
        return this;
    }

    public List<String> getMar() {
        return mar;
    }

    public void setMar(List<String> mar) {
        this.mar = mar;
    }

    public Year withMar(List<String> mar) {
        this.mar = mar;
        return this;
    }

    public List<String> getApr() {
        return apr;
    }

    public void setApr(List<String> apr) {
        this.apr = apr;
    }

    public Year withApr(List<String> apr) {
        this.apr = apr;
        return this;
    }

    public List<String> getMay() {
        return may;
    }

    public void setMay(List<String> may) {
        this.may = may;
    }

    public Year withMay(List<String> may) {
        this.may = may;
        return this;
    }

    public List<String> getJun() {
        return jun;
    }

    public void setJun(List<String> jun) {
        this.jun = jun;
    }

    public Year withJun(List<String> jun) {
        this.jun = jun;
        return this;
    }

    public List<String> getJul() {
        return jul;
    }

    public void setJul(List<String> jul) {
        this.jul = jul;
    }

    public Year withJul(List<String> jul) {
        this.jul = jul;
        return this;
    }

    public List<String> getAug() {
        return aug;
    }

    public void setAug(List<String> aug) {
        this.aug = aug;
    }

    public Year withAug(List<String> aug) {
        this.aug = aug;
        return this;
    }

    public List<String> getSep() {
        return sep;
    }

    public void setSep(List<String> sep) {
        this.sep = sep;
    }

    public Year withSep(List<String> sep) {
        this.sep = sep;
        return this;
    }

    public List<String> getOct() {
        return oct;
    }

    public void setOct(List<String> oct) {
        this.oct = oct;
    }

    public Year withOct(List<String> oct) {
        this.oct = oct;
        return this;
    }

    public List<String> getNov() {
        return nov;
    }

    public void setNov(List<String> nov) {
        this.nov = nov;
    }

    public Year withNov(List<String> nov) {
        this.nov = nov;
        return this;
    }

    public List<String> getDec() {
        return dec;
    }

    public void setDec(List<String> dec) {
        this.dec = dec;
    }

    /**
     * Like the other with methods, it assigns and returns this; calling it twice keeps only the
     * last list.
     */
    public Year withDec(List<String> dec) {
        this.dec = dec;
        return this;
    }
}
