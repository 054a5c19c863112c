package com.drabetro.cloud.views;

import android.content.Context;
import android.view.View;

import com.drabetro.cloud.entities.SlideNewsEntity;
import com.wondertek.cj_yun.R;

/**
 * The slides heading a card-style list: picture cards with their neighbours peeking at the
 * sides, the current card's tag and title below. They advance every
 * {@link SlideNewsEntity#getQtime()} seconds (none when 0); a tap on a card tells the
 * {@link CardSlideClickListener}.
 */
public class CardSlideNewsView extends BaseSlideView {

    /** Told which card the user tapped. */
    public interface CardSlideClickListener {
        void onCardSlideItemClick(View view, int position);
    }

    private SlideNewsEntity slideEntity;
    private CardSlideClickListener cardSlideClickListener;

    public CardSlideNewsView(Context context) {
        super(context, R.layout.view_card_slide_news, R.drawable.slide_card_dot, -1);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.card_slide_gap));
        setPageSelectListener(new ChildViewPager.PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                if (cardSlideClickListener != null) {
                    cardSlideClickListener.onCardSlideItemClick(viewPager, position);
                }
            }
        });
    }

    /** Shows these slides, or hides the view when there are none. */
    public void setSlideData(SlideNewsEntity entity) {
        slideEntity = entity;
        bindSlides(entity == null ? null : entity.getLists(),
                entity == null ? 0 : (long) (entity.getQtime() * 1000));
    }

    public SlideNewsEntity getSlideEntity() {
        return slideEntity;
    }

    public int getSlideCount() {
        return slideCount();
    }

    public void startAutoSlide() {
        startAutoScroll();
    }

    public void stopAutoSlide() {
        stopAutoScroll();
    }

    public void setOnCardSlideNewsViewItemClickListener(CardSlideClickListener listener) {
        cardSlideClickListener = listener;
    }

    @Override
    protected int slideHeight(int width) {
        // A card is as high as 16:9 of its own width, plus the line below.
        int cardWidth = width - viewPager.getPaddingLeft() - viewPager.getPaddingRight();
        return cardWidth * 9 / 16 + viewPager.getPaddingTop()
                + getResources().getDimensionPixelSize(R.dimen.card_slide_footer_height);
    }
}
