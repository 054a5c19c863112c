package com.drabetro.cloud.fragments;

/**
 * The news tab of the card home (HomeAppCardActivity): the channel pages of NewsContainers. The
 * host also gives it its tab position as the argument "position".
 */
public class CardNewsContainers extends NewsContainers {
}
