// Stand-in for NewbieGuide's highlight shapes (com.app.hubert.guide.model).
package com.app.hubert.guide.model;

public interface HighLight {
    enum Shape { CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE }
}
