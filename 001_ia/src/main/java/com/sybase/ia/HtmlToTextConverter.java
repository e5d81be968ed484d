package com.sybase.ia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.text.html.HTMLEditorKit;

/**
 * Utility to convert HTML to Text
 */
public class HtmlToTextConverter {

  public HtmlToTextConverter() { }

  /**
    * Method that converts the html content to plain txt
    *
    * @param message html content
    * @return the text content, or null if there is none.
    */
  public String htmlToTxt(String message) {
    // ParserGetter only exists to widen access to HTMLEditorKit's protected getParser.
    ParserGetter kit = new ParserGetter();
    HTMLEditorKit.Parser parser = kit.getParser();

    HTMLEditorKit.ParserCallback callback = new TagStripper();
    InputStreamReader in;
    ByteArrayInputStream is;

    try {
        is = new ByteArrayInputStream(message.getBytes());
        in = new InputStreamReader(is);
        // true makes the parser ignore any charset declared in the HTML. The bytes use the
        // platform default charset both ways.
        parser.parse(in, callback, true);
        in.close();
    }
    catch (IOException iex) {
        System.err.println(iex);
    }

    // Text pieces are joined with no separator, so "<p>a</p><p>b</p>" gives "ab". The result is
    // null when the HTML holds no text.
    return (((TagStripper)callback).getMsg());

  }

  class ParserGetter extends HTMLEditorKit {
    public HTMLEditorKit.Parser getParser() {
        return super.getParser();
    }
  }

  class TagStripper extends HTMLEditorKit.ParserCallback {

    private String msg;

    public void handleText(char[] data, int pos) {

        String tmpTxt = new String(data);

        if (msg != null) {
            msg = msg + tmpTxt;
        }
        else {
            msg = tmpTxt;
        }
    }

    public String getMsg() {
        return msg;
    }

  }

}
