/*
 * Three shared string constants that implementing classes read unqualified.
 */
package company.szkj.quickdraw.common;

public interface DefineConst {


    String FLITER_APP_PID = "2017";
    String FLITER_APP_OLD_PID = "2015";

    String FLITER_APP_PAY = "YOUR_PAY_KEY";
}
