/*
 * Adds a StarBean to the inherited paged list of AppraiseBean items; the only logic is string
 * building for toString.
 */
package com.dallalor.zenratia.bean;

public class AppraiseRespData extends ResponsePageList<AppraiseBean> {


    public StarBean star;

    @Override
    public String toString() {
        // Prints star first and then the parent's whole toString output, so the parent's text ends
        // up nested inside this one's braces.
        final StringBuilder sb = new StringBuilder("AppraiseRespData{");
        sb.append("star=").append(star);
        sb.append(super.toString()).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Holds six strings, five through one plus avg, so any arithmetic on them needs parsing first;
     * toString quotes each, and a null prints as five='null'.
     */
    public static class StarBean{
        public String five;
        public String four;
        public String three;
        public String second;
        public String one;
        public String avg;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("StarBean{");
            sb.append("five='").append(five).append('\'');
            sb.append(", four='").append(four).append('\'');
            sb.append(", three='").append(three).append('\'');
            sb.append(", second='").append(second).append('\'');
            sb.append(", one='").append(one).append('\'');
            sb.append(", avg='").append(avg).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
