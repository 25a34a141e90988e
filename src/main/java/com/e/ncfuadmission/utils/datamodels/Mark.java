/*
 * Holds a numbered, named mark with a selection flag; getMark renders a zero mark as blank text.
 */
package com.e.ncfuadmission.utils.datamodels;

public class Mark {

    public Integer id;
    public Integer mark;
    public String name;
    public Boolean selected;


    /**
     * The parameter is a primitive boolean, so selected is non-null right after construction.
     */
    public Mark(Integer id,Integer mark,String name,boolean selected){
        this.id = id;
        this.mark = mark;
        this.name = name;
        this.selected = selected;
    }

    /**
     * A mark of 0 returns "" rather than "0"; a null mark throws NullPointerException when unboxed
     * for the comparison.
     */
    public String getMark() {
        if (mark == 0){
            return "";
        }
        return mark.toString();
    }

    @Override
    public String toString() {
        return "Mark{" +
                "id=" + id.toString() +
                ", mark=" + mark.toString() +
                ", name='" + name + '\'' +
                ", selected=" + selected.toString() +
                '}';
    }
}
