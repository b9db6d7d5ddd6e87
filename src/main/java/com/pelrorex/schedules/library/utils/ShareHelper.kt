/*
 * Shares a game as an image. shareGameImage builds an off-screen vertical layout 360 dp wide
 * holding the game header, a field view for live games only, and a small caption. It renders the
 * layout to a bitmap, writes that to a PNG in the external cache, and passes the file to
 * shareImage. shareImage turns the file into a content URI through the app's FileProvider and
 * starts an ACTION_SEND intent with the image and an optional message. It then logs an analytics
 * share event.
 */
package com.pelrorex.schedules.library.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.crashlytics.android.Crashlytics
import com.pelrorex.schedules.library.model.Game
import com.pelrorex.schedules.library.ui.views.FootballFieldView
import com.pelrorex.schedules.library.ui.views.GameHeaderView
import com.pelrorex.scores.football.schedule.buffalo.bills.R
import org.joda.time.DateTime
import java.io.File

object ShareHelper {

    @SuppressLint("SetTextI18n")
    fun shareGameImage(game:Game, message:String?, context: Context) {
        val totalWidth = ScreenMetrics.dpToPx(360)
        val mainLayout = LinearLayout(context)
        mainLayout.orientation = LinearLayout.VERTICAL
        mainLayout.layoutParams = ViewGroup.LayoutParams(totalWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        mainLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        // Inflating with the parent but attachToRoot false gives the header LinearLayout params
        // without attaching it. addView then attaches it once.
        val gameHeaderView = LayoutInflater.from(context).inflate(R.layout.view_game_header, mainLayout, false) as GameHeaderView
        mainLayout.addView(gameHeaderView)
        gameHeaderView.bindGame(game, true)

        if (game.isLive) {
             val fieldView = LayoutInflater.from(context).inflate(R.layout.view_football_field, mainLayout, false) as FootballFieldView
             fieldView.setOverallWidth(totalWidth)
             mainLayout.addView(fieldView)
             fieldView.bindGame(game)
        }

        val websiteText = TextView(context)

        websiteText.setTextColor(ContextCompat.getColor(context, R.color.text_website_img))
        websiteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
        websiteText.setPadding(0, ScreenMetrics.dpToPx(2), 0, ScreenMetrics.dpToPx(2))
        websiteText.gravity = Gravity.CENTER
        websiteText.text = "matchday.example"
        mainLayout.addView(websiteText)

        // The width spec is EXACTLY totalWidth and the height spec UNSPECIFIED, so the layout can
        // take whatever height its content needs.
        val bitmap = Util.snapshotView(mainLayout, View.MeasureSpec.makeMeasureSpec(totalWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        // The name joins away team, "-at-", home team and a timestamp. A null team or team name
        // appears as the text "null".
        val fileName = game.awayTeam?.name + "-at-" +
                game.homeTeam?.name + "-" + DateTime().toString("yyyyMMddHHmms")

        val savedFile = BitmapFileWriter.saveBitmapToFile(fileName, bitmap, context)
        Log.d("ShareMgr", "path $savedFile")
        // If the file could not be written, nothing is shared and the user sees no message.
        savedFile?.let { file ->
            shareImage(context, file, message, game)
        }
    }

    private fun shareImage(context: Context, file: File, message: String?, game: Game) {
        val uri: Uri?
        try {
            // FileProvider accepts only an authority it has declared and a file inside its
            // configured paths. Any mismatch throws, and the share is aborted after the exception
            // is reported.
            uri = FileProvider.getUriForFile(context, context.packageName + ".file.provider", file)
        } catch (e: Exception) {
            Log.e("ShareMgr", "parsing uri", e)
            Crashlytics.logException(e);
            return
        }
        if (uri != null) {
            Log.e("ShareMgr", "shareImage")

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/png"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // A null or blank message is left out, so the receiving app gets only the image.
            if (message != null && !message.isBlank()) {
                shareIntent.putExtra(Intent.EXTRA_TEXT, message)
            }
            context.startActivity(shareIntent)
            // The share is logged once the intent is started, whether or not the user finishes
            // sharing.
            AnalyticsTracker.logShareGame(game)
        }
    }
}
