/*
 * Quiz question with options a, b, c and answer, built via Lombok.
 */
package com.eltanix.adrtool2021.models;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Quiz {

    Integer id;
    Integer questionNo;
    String question;
    String a;
    String b;
    String c;
    String answer;
}
