/*
 * Holds one named entry and its count, both as strings.
 */
package com.ds.bean

class alcohol {
    var alcoholname :String =""
    var count	    :String =""
}
