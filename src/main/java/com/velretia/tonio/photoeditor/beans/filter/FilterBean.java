/*
 * A plain data holder for one colour filter: a name, four colour components and isSelect, which
 * marks the chosen filter.
 */
package com.velretia.tonio.photoeditor.beans.filter;

/**
 * Holds a filter's name and RGBA colour components. The constructors never set width, edge, shadow
 * or alpha, so those stay 0 until assigned.
 */
public class FilterBean {
    public boolean isSelect = false;
    public String filterName;//滤镜的名字
    //滤镜--颜色过滤器(RGBA颜色分量)
    public int colorR;
    public int colorG;
    public int colorB;
    public int colorA;
    public int width;
    public int  edge;
    public int  shadow;
    public int  alpha;

    /**
     * With this constructor the name stays null.
     */
    public FilterBean(int colorR, int colorG, int colorB, int colorA) {
        this.colorR = colorR;
        this.colorG = colorG;
        this.colorB = colorB;
        this.colorA = colorA;
    }

    public FilterBean(String filterName, int colorR, int colorG, int colorB, int colorA) {
        this.filterName = filterName;
        this.colorR = colorR;
        this.colorG = colorG;
        this.colorB = colorB;
        this.colorA = colorA;
    }

    /**
     * Every field keeps its default: the name is null, the numbers are 0 and isSelect is false.
     */
    public FilterBean() {

    }
}
