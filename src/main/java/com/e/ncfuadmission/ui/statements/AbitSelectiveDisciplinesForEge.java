/*
 * Pair of integer codes, KodD and KodGod, both defaulting to 0 rather than null.
 */
package com.e.ncfuadmission.ui.statements;

class AbitSelectiveDisciplinesForEge {
    Integer KodD = 0;
    Integer KodGod = 0;
}
