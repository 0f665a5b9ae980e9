/*
 * Builds a static help page: three section titles get a custom font, then two tables are filled in
 * code. One table holds question and answer rows, the other holds label and link rows. Each FAQ
 * entry adds two rows, a question above its answer, while each contact entry adds a single row
 * whose value is parsed as HTML so its anchor becomes a tappable link. Both helpers load the same
 * font asset for every row they build.
 */
package fm.asot.screens;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cylalor.utilities.FontUtils;

import fm.asot.R;

public class HelpScreen extends ASOTScreen
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        // Applies the title font to each of the three section headings.
        getStyledTextView(R.id.help_title, "fonts/TitilliumWeb_Normal.ttf");
        getStyledTextView(R.id.faq_title, "fonts/TitilliumWeb_Normal.ttf");
        getStyledTextView(R.id.contact_title, "fonts/TitilliumWeb_Normal.ttf");
        
        TableLayout faqTable = (TableLayout)findViewById(R.id.faq_table);
        // Each inner array is a question at index 0 and its answer at index 1, read in that order
        // by the loop below.
        String[][] qs = {
            {"How do I update the episodes in the app?", "There is a refresh button on the home screen that you can use to update the app's episodes."},
            {"When is the latest episode available?", "Typically a day after the episode is aired."},
            {"Why are videos sometimes out of sync?", "Since YouTube videos can be taken down at any time, when playing a track the app performs a realtime search. Sometimes the search results aren't accurate or the video isn't available. This is being improved and I appreciate your patience while this is worked out."}
        };
        // Rows are appended in array order, so the FAQ appears in the order listed.
        for (String[] faq : qs) {
            initFAQs(faqTable, faq[0], faq[1]);
        }
        
        TableLayout contactTable = (TableLayout)findViewById(R.id.contact_table);
        // Each inner array is a plain label at index 0 and an HTML anchor at index 1.
        String[][] contacts = {
            {"Email", "<a href='mailto:support@sampleradio.example'>support@sampleradio.example</a>"},
            {"Twitter", "<a href='http://twitter.com/sampleradio'>@sampleradio</a>"},
            {"Facebook", "<a href='http://facebook.com/sampleradio'>facebook.com/SampleRadio</a>"},
            {"Website", "<a href='http://www.sampleradio.example'>SampleRadio.example</a>"},
            {"Creator", "<a href='http://twitter.com/samplecreator'>@samplecreator</a>"}
        };
        for (String[] contact : contacts) {
            initContactInfo(contactTable, contact[0], contact[1]);
        }
    }
    
    @Override
    protected boolean actionBarEnabled()
    {
        // Turns off the action bar for this screen through the base class hook.
        return false;
    }
    
    private void initContactInfo(TableLayout contactTable, String label, String value) {
        // The font is loaded again for every row.
        Typeface typeface = FontUtils.getFont(getAssets(), "fonts/TitilliumWeb_Normal.ttf");
        // One params object is shared by the row and both of its cells.
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        TableRow contactRow = new TableRow(this);
        contactRow.setPadding(0, 6, 0, 3);
        contactRow.setLayoutParams(params);
        
        TextView contactLabel = new TextView(this);
        contactLabel.setLayoutParams(params);
        contactLabel.setText(label);
        contactLabel.setTextSize(16.5f);
        // The 40-pixel right padding keeps the label clear of the link beside it.
        contactLabel.setPadding(0, 5, 40, 4);
        contactLabel.setTypeface(typeface);
        contactLabel.setTextColor(Color.parseColor("#eaeaea"));
        contactRow.addView(contactLabel);
        
        TextView contactValue = new TextView(this);
        contactValue.setLayoutParams(params);
        // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod is what makes
        // tapping that span open the link; without it the link shows but does nothing.
        contactValue.setText(Html.fromHtml(value));
        contactValue.setMovementMethod(LinkMovementMethod.getInstance());
        contactValue.setTextSize(16.5f);
        contactValue.setTypeface(typeface);
        // Link values take the app's blue from resources, while labels use a fixed light grey.
        contactValue.setTextColor(getResources().getColor(R.color.first_blue));
        contactRow.addView(contactValue);
        
        contactTable.addView(contactRow);
    }
    
    /**
     * Adds two rows for one FAQ entry: the question, then a smaller answer in a dimmer color.
     */
    private void initFAQs(TableLayout faqTable, String questionText, String answerText) {
        Typeface typeface = FontUtils.getFont(getAssets(), "fonts/TitilliumWeb_Normal.ttf");
        
        // question row
        TableRow qRow = new TableRow(this);
        qRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        TextView question = new TextView(this);
        question.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        question.setText(questionText);
        question.setTextSize(16.5f);
        question.setTypeface(typeface);
        question.setPadding(0, 10, 0, 4);
        question.setTextColor(Color.parseColor("#eaeaea"));
        qRow.addView(question);
        faqTable.addView(qRow);

        // answer row
        TableRow aRow = new TableRow(this);
        aRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        TextView answer = new TextView(this);
        answer.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        answer.setText(answerText);
        answer.setTextSize(15.5f);
        answer.setTypeface(typeface);
        // The answer wraps up to four lines; setSingleLine(false) keeps it multi-line.
        answer.setMaxLines(4);
        answer.setPadding(0, 5, 0, 4);
        answer.setSingleLine(false);
        answer.setTextColor(Color.parseColor("#aabbcc"));
        aRow.addView(answer);
        faqTable.addView(aRow);
    }

    @Override
    protected String getScreenName()
    {
        return "Help";
    }
}
