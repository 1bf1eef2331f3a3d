package com.dradanix.clssjspeedy.model;

/**
 * JCB (J/Speedy) kernel settings of one AID (FileParse gives one per accepted AID). The stand-in
 * kernel needs none, so it holds nothing.
 */
public class Clss_JcbAidParam {
}
