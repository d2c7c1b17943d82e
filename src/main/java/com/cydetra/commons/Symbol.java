package com.cydetra.commons;

public class Symbol {

  public static final char AMPERSAND = '&';
  public static final char APOSTROPHE = '\'';
  public static final char ASTERISK = '*';
  public static final char AT = '@';
  public static final char BACK_QUOTE = '`';
  public static final char BAR = '|';
  public static final char BRACE_CLOSE = '}';
  public static final char BRACE_OPEN = '{';
  public static final char BRACKET_CLOSE = ']';
  public static final char BRACKET_OPEN = '[';
  public static final char COLON = ':';
  public static final char COMMA = ',';
  public static final char DOT = '.';
  public static final char EMPTY = '\u0000'; // null character
  public static final char EQUAL = '=';
  public static final char EXCLAMATION_MARK = '!';
  public static final char EXPONENT = '^';
  public static final char GRETER_THAN = '>';
  public static final char HASH = '#';
  public static final char HYPHEN = '-';
  public static final char LESS_THAN = '<';
  public static final char LINE_SEPARATOR = '\n';
  public static final char NO_BREAK_SPACE = '\u00A0';
  public static final char PARENTHESIS_CLOSE = ')';
  public static final char PARENTHESIS_OPEN = '(';
  public static final char PERCENT = '%';
  public static final char PLUS = '+';
  public static final char QUESTION_MARK = '?';
  public static final char QUOTE = '\"';
  public static final char REPLACEMENT_CHARACTER = '\uFFFD';
  public static final char SEMI_COLON = ';';
  public static final char SLASH_BACKWARD = '\\';
  public static final char SLASH_FORWARD = '/';
  public static final char SPACE = ' ';
  public static final char TAB = '\t';
  public static final char TILDE = '~';
  public static final char UNDERSCORE = '_';

  public static final String AMPERSAND_STRING = String.valueOf(AMPERSAND);
  public static final String APOSTROPHE_STRING = String.valueOf(APOSTROPHE);
  public static final String ASTERISK_STRING = String.valueOf(ASTERISK);
  public static final String AT_STRING = String.valueOf(AT);
  public static final String BACK_QUOTE_STRING = String.valueOf(BACK_QUOTE);
  public static final String BAR_STRING = String.valueOf(BAR);
  public static final String BRACE_CLOSE_STRING = String.valueOf(BRACE_CLOSE);
  public static final String BRACE_OPEN_STRING = String.valueOf(BRACE_OPEN);
  public static final String BRACKET_CLOSE_STRING = String.valueOf(BRACKET_CLOSE);
  public static final String BRACKET_OPEN_STRING = String.valueOf(BRACKET_OPEN);
  public static final String COLON_STRING = String.valueOf(COLON);
  public static final String COMMA_STRING = String.valueOf(COMMA);
  public static final String DOT_STRING = String.valueOf(DOT);
  public static final String EMPTY_STRING = "";
  public static final String EQUAL_STRING = String.valueOf(EQUAL);
  public static final String EXCLAMATION_MARK_STRING = String.valueOf(EXCLAMATION_MARK);
  public static final String EXPONENT_STRING = String.valueOf(EXPONENT);
  public static final String GRETER_THAN_STRING = String.valueOf(GRETER_THAN);
  public static final String HASH_STRING = String.valueOf(HASH);
  public static final String HYPHEN_STRING = String.valueOf(HYPHEN);
  public static final String LESS_THAN_STRING = String.valueOf(LESS_THAN);
  public static final String LINE_SEPARATOR_STRING = String.valueOf(LINE_SEPARATOR);
  public static final String NO_BREAK_SPACE_STRING = String.valueOf(NO_BREAK_SPACE);
  public static final String PARENTHESIS_CLOSE_STRING = String.valueOf(PARENTHESIS_CLOSE);
  public static final String PARENTHESIS_OPEN_STRING = String.valueOf(PARENTHESIS_OPEN);
  public static final String PERCENT_STRING = String.valueOf(PERCENT);
  public static final String PLUS_STRING = String.valueOf(PLUS);
  public static final String QUESTION_MARK_STRING = String.valueOf(QUESTION_MARK);
  public static final String QUOTE_STRING = String.valueOf(QUOTE);
  public static final String REPLACEMENT_CHARACTER_STRING =
      String.valueOf(REPLACEMENT_CHARACTER);
  public static final String SEMI_COLON_STRING = String.valueOf(SEMI_COLON);
  public static final String SLASH_BACKWARD_STRING = String.valueOf(SLASH_BACKWARD);
  public static final String SLASH_FORWARD_STRING = String.valueOf(SLASH_FORWARD);
  public static final String SPACE_STRING = String.valueOf(SPACE);
  public static final String TAB_STRING = String.valueOf(TAB);
  public static final String TILDE_STRING = String.valueOf(TILDE);
  public static final String UNDERSCORE_STRING = String.valueOf(UNDERSCORE);

  // Very specific strings
  public static final String NULL_STRING = "null";
  public static final String HTML_LINE_SEPARATOR = "<br/>";
  public static final String HTML_TAB = "<SPAN style=\"padding-left:2em\"></SPAN>";

  private Symbol() {
    // avoid instantiation
  }

}
